/*
 * Asks the user to confirm a phone call to a motel using a MaterialDialogs dialog. newInstance
 * stores the number and the motel name in the arguments bundle, and onCreateDialog reads them back
 * to build the prompt. onAttach captures the host as dialogLlamarListener. Pressing the positive
 * button hands the host the number with a leading '+'.
 */
package cl.torvitro.moteles.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import cl.torvitro.moteles.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class Dialog_llamar extends DialogFragment {


    private Button aceptar;
    /**
     * Read from the arguments in onCreateDialog and used both in the prompt text and in the value
     * sent to the listener.
     */
    private String numero;
    private String motel;

    private Button cancelar;
    private TextView texto;

    private Dialog dialog;

    private dialogLlamarListener mListener;

    /**
     * The host implements this to receive the number to dial; the value already carries the '+'
     * prefix, so "123" arrives as "+123".
     */
    public interface dialogLlamarListener {
        void onDialogLlamarAceptar(String numero);
    }

    /**
     * The keys "numero" and "motel" must match the getString calls in onCreateDialog; a String
     * stored with putSerializable reads back fine with getString.
     */
    public static final Dialog_llamar newInstance(String numero, String motel) {
        Dialog_llamar f = new Dialog_llamar();
        Bundle bdl = new Bundle(2);
        bdl.putSerializable("numero", numero);
        bdl.putSerializable("motel", motel);
        f.setArguments(bdl);
        return f;
    }

    /**
     * The listener is set only when the context implements the interface; otherwise mListener
     * stays null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof dialogLlamarListener) {
            mListener = (dialogLlamarListener) context;
        }
    }


    /**
     * On API levels below 23 this overload also takes the listener from the attaching Activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (Build.VERSION.SDK_INT < 23) {
            if (activity instanceof dialogLlamarListener){
                mListener = (dialogLlamarListener) activity;
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        numero = getArguments().getString("numero");
        motel = getArguments().getString("motel");

        // Both values are inserted into the prompt, so motel "X" with numero "123" reads "¿Llamar
        // a X al número +123?"; autoDismiss closes the dialog after either button is pressed.
        MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .content("¿Llamar a " + motel + " al número +" + numero + "?")
                .backgroundColor(ContextCompat.getColor(getContext(), R.color.white))
                .positiveText(R.string.llamar)
                .negativeText(R.string.cancelar)
                .titleColor(ContextCompat.getColor(getContext(), R.color.black))
                .contentColor(ContextCompat.getColor(getContext(), R.color.black))
                .autoDismiss(true)
                .cancelable(false)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    // Cancel needs no work of its own because autoDismiss already closes the
                    // dialog.
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Adds the '+' here, so the stored argument is expected without it.
                        mListener.onDialogLlamarAceptar("+" + numero);
                    }
                })
                .build();

        return dialog;
    }
}
