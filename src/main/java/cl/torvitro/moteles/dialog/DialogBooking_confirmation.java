/*
 * Asks the user to confirm a modification under the fixed title "¿Confirmar modificación?",
 * showing the message passed to newInstance, and reports the choice to the host. newInstance
 * stores the message in the arguments. onAttach captures a host that implements the nested
 * interface, and onCreateDialog inflates the two-button layout. Each button calls its own listener
 * method and then dismisses the dialog.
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

public class DialogBooking_confirmation extends DialogBooking {

    private Button boton_si;
    private Button boton_no;

    public static final DialogBooking_confirmation newInstance(String vMensaje) {
        DialogBooking_confirmation f = new DialogBooking_confirmation();
        Bundle bdl = new Bundle();
        bdl.putSerializable("mensaje", vMensaje);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Adding through a transaction lets an IllegalStateException from commit, as after state
        // was saved, be logged at debug level instead of crashing the caller.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } catch (IllegalStateException e) {
            Log.d("Error Dialog en Vacio", "Exception", e);
        }
    }

    /**
     * El (Activity activity) está deprecated desde el level 23, por lo que se debe hacer de la
     * siguiente forma
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // When the host does not implement the interface, mListener remains null.
        if (context instanceof dialogBookingConfirmation) {
            mListener = (dialogBookingConfirmation) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast is repeated only below API level M and has the same outcome as the Context
        // version.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (activity instanceof dialogBookingConfirmation) {
                mListener = (dialogBookingConfirmation) activity;
            }
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Reads back the String that newInstance stored; getString returns null if the key is
        // absent.
        final String mensaje = getArguments().getString("mensaje");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogThemev2);
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        final View v = inflater.inflate(R.layout.dialog_general_opciones_v2, null);

        TextView textViewTitulo = v.findViewById(R.id.textView_titulo);
        TextView textViewTexto = v.findViewById(R.id.textView_texto);
        TextView botonAceptar = v.findViewById(R.id.button_aceptar);
        TextView botonCancelar = v.findViewById(R.id.button_cancelar);

        // The button labels come from string resources, while the title is a literal.
        botonAceptar.setText(R.string.aceptar);
        botonCancelar.setText(R.string.cancelar);

        textViewTitulo.setText("¿Confirmar modificación?");
        textViewTexto.setText(mensaje);

        botonAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onDialogBookingConfirmationAceptar();
                DialogBooking_confirmation.this.getDialog().dismiss();
            }
        });

        // Cancel reports its own callback instead of only closing, so the host can tell a refusal
        // apart from an acceptance.
        botonCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onDialogBookingConfirmationCancelar();
                DialogBooking_confirmation.this.getDialog().dismiss();
            }
        });

        // With cancelling disabled, back press cannot close the dialog without one of the two
        // callbacks firing.
        builder.setCancelable(false);
        builder.setView(v);

        return builder.create();
    }

    /**
     * Host callback set in onAttach and used by both buttons.
     */
    private dialogBookingConfirmation mListener;

    /**
     * Host activities implement this to receive accept and cancel. It is a separate type from the
     * interface of the same name in DialogBooking_confirmation_v2.
     */
    public interface dialogBookingConfirmation
    {
        void onDialogBookingConfirmationAceptar();
        void onDialogBookingConfirmationCancelar();
    }
}
