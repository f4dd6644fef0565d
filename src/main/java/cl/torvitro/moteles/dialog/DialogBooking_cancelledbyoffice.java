/*
 * Shows a non-cancellable notice with a single accept button, using the message passed to
 * newInstance as its text, and tells the host when it is accepted. newInstance stores the message
 * in the fragment arguments. show adds the fragment through its own transaction. onAttach captures
 * the host as the listener when it implements the nested interface, and onCreateDialog builds the
 * view from the stored arguments. The accept click calls the listener before dismissing.
 */
package cl.torvitro.moteles.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cl.torvitro.moteles.R;

public class DialogBooking_cancelledbyoffice extends DialogBooking
{

    private Button boton_aceptar;

    /**
     * Keeps the message in the arguments bundle so onCreateDialog can read it back, including when
     * the framework recreates the fragment.
     */
    public static final DialogBooking_cancelledbyoffice newInstance(String vMensaje) {
        DialogBooking_cancelledbyoffice f = new DialogBooking_cancelledbyoffice();
        Bundle bdl = new Bundle();
        bdl.putSerializable("mensaje", vMensaje);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Commits the add directly; if the manager rejects it with IllegalStateException, as after
        // the host has saved its state, the error is logged at error level and the dialog is not
        // shown.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } catch (IllegalStateException e) {
            Log.e("Error Dialog en Vacio", "Exception", e);
        }
    }

    /**
     * El (Activity activity) está deprecated desde el level 23, por lo que se debe hacer de la
     * siguiente forma
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is assigned only when the host implements the interface; otherwise it stays
        // null.
        if (context instanceof DialogBooking_cancelledbyoffice.dialogBookingCancelledbyOffice) {
            mListener = (DialogBooking_cancelledbyoffice.dialogBookingCancelledbyOffice) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Repeats the same cast only for API levels below M, so the listener ends up the same
        // whichever attach callback runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (activity instanceof DialogBooking_cancelledbyoffice.dialogBookingCancelledbyOffice) {
                mListener = (DialogBooking_cancelledbyoffice.dialogBookingCancelledbyOffice) activity;
            }
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final String mensaje = getArguments().getString("mensaje");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogThemev2);
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        final View v = inflater.inflate(R.layout.dialog_general_v2, null);

        TextView textViewTitulo = v.findViewById(R.id.textView_titulo);
        TextView textViewTexto = v.findViewById(R.id.textView_texto);
        TextView boton_cerrar = v.findViewById(R.id.button_cerrar);

        boton_cerrar.setText(R.string.aceptar);

        // The title is set empty, so the message is the only text in the body.
        textViewTitulo.setText("");
        textViewTexto.setText(mensaje);

        boton_cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Notifies the host first and then dismisses through getDialog, which returns the
                // dialog built by onCreateDialog.
                mListener.onDialogCancelledbyOfficeAceptar();
                DialogBooking_cancelledbyoffice.this.getDialog().dismiss();
            }
        });

        // Back press and outside touches do not close it, so the accept button is how the user
        // responds.
        builder.setCancelable(false);
        builder.setView(v);

        return builder.create();
    }

    /**
     * Host callback captured in onAttach and used by the accept click.
     */
    private dialogBookingCancelledbyOffice mListener;

    public interface dialogBookingCancelledbyOffice
    {
        void onDialogCancelledbyOfficeAceptar();
    }
}
