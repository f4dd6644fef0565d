/*
 * Shows the message passed to newInstance with an empty title and one accept button. Accepting
 * notifies the host activity, captured as a dialogBookingShowCheck in onAttach, and then dismisses
 * the dialog.
 */
package cl.torvitro.moteles.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cl.torvitro.moteles.R;

public class DialogBooking_showcheck extends DialogBooking {

    /**
     * Assigned only when the host context implements dialogBookingShowCheck; otherwise it stays
     * null.
     */
    private dialogBookingShowCheck mListener;

    private Button boton_cancelar;
    private TextView texto;

    public static final DialogBooking_showcheck newInstance(String tipo){
        DialogBooking_showcheck f = new DialogBooking_showcheck();
        Bundle bdl = new Bundle();
        bdl.putSerializable("mensaje", tipo);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try
        {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            // commit throws IllegalStateException once the host has saved its state. Catching it
            // here logs the failure and leaves the dialog unshown.
            ft.commit();
        }
        catch (IllegalStateException e){
            Log.d("Error Dialog en Vacio", "Exception", e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof dialogBookingShowCheck) {
            mListener = (dialogBookingShowCheck) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On M and later only the Context overload assigns the listener; on older platforms it is
        // also taken from the Activity here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if(activity instanceof  dialogBookingShowCheck){
                mListener = (dialogBookingShowCheck) activity;
            }

        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Read from the arguments on each creation, so a recreated dialog gets the message back
        // without any saved state.
        String mensaje = getArguments().getString("mensaje");

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogThemev2);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_general_v2, null);

        final TextView textTitulo = view.findViewById(R.id.textView_titulo);
        final TextView textTexto = view.findViewById(R.id.textView_texto);
        final TextView boton_cerrar = view.findViewById(R.id.button_cerrar);

        boton_cerrar.setText(R.string.aceptar);

        textTitulo.setText("");

        textTexto.setText(mensaje);

        boton_cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host is notified before the dialog is dismissed.
                mListener.onDialogBookingShowCheckAceptar();
                getDialog().dismiss();
            }
        });

        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setView(view);
        return alertDialogBuilder.create();

    }

    // Container Activity must implement this interface
    public interface dialogBookingShowCheck {
        /**
         * Called once for each click on the accept button.
         */
        void onDialogBookingShowCheckAceptar();
    }

}
