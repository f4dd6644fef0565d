/*
 * Asks a yes/no question using the message given to newInstance. The question appears in a plain
 * Dialog that has no title, is full screen and has a transparent window background. onAttach
 * requires the host to implement the nested interface, and onCreateDialog reads the message from
 * the arguments and wires both buttons. The no button dismisses the dialog, while the yes button
 * only calls the listener and does not dismiss here.
 */
package cl.torvitro.moteles.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cl.torvitro.moteles.R;

public class DialogBooking_checkedpreguntar extends DialogBooking
{
    private Button boton_si;
    private Button boton_cancelar;

    public static final DialogBooking_checkedpreguntar newInstance(String vMensaje) {
        DialogBooking_checkedpreguntar f = new DialogBooking_checkedpreguntar();
        Bundle bdl = new Bundle();
        bdl.putSerializable("mensaje", vMensaje);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Uses the same transaction-based show as the sibling dialogs, but a rejected commit is
        // logged at debug level.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } catch (IllegalStateException e) {
            Log.d("Error Dialog en Vacio", "Exception", e);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Unlike the sibling dialogs, attach fails with a ClassCastException that carries the
        // host's toString when the host does not implement the interface.
        try {
            mListener = (dialogBookingCheckedPreguntar) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String mensaje = getArguments().getString("mensaje");

        Dialog dialog = new Dialog(getActivity());
        // The no-title feature is requested before setContentView runs below, because window
        // features cannot be requested after content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Hides the status bar while the dialog is showing.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        final View v = inflater.inflate(R.layout.dialogbooking_create, null);

        TextView text_mensaje = (TextView) v.findViewById(R.id.textView_mensaje);

        text_mensaje.setText(mensaje);

        boton_si = (Button) v.findViewById(R.id.button_si);
        boton_cancelar = (Button) v.findViewById(R.id.button_no);

        boton_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        boton_si.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onDialogBookingCheckedPreguntarAceptar();
            }
        });

        dialog.setContentView(v);
        // The transparent window background lets the inflated layout's own background define the
        // visible shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog is not cancellable, so back press and outside touches do nothing and the user
        // responds through the buttons.
        dialog.setCancelable(false);

        return dialog;
    }

    /**
     * Host captured in onAttach and called by the yes button.
     */
    private dialogBookingCheckedPreguntar mListener;

    public interface dialogBookingCheckedPreguntar
    {
        void onDialogBookingCheckedPreguntarAceptar();
    }
}
