/*
 * Adds nothing to DialogFragment; the booking dialogs extend it as a shared type.
 */
package cl.torvitro.moteles.dialog;

import androidx.fragment.app.DialogFragment;

public class DialogBooking extends DialogFragment {
}
