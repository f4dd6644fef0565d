/*
 * Tells the user they are not within the distance required to confirm their arrival and reports
 * the acknowledgement to the host. It takes no arguments: newInstance only creates the fragment,
 * and onAttach captures a host that implements the nested interface. onCreateDialog shows a fixed
 * Spanish message with a single accept button that calls the listener and then dismisses.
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cl.torvitro.moteles.R;

public class DialogBooking_distancecheck extends DialogBooking {

    /**
     * No arguments bundle is set, since the text is fixed in onCreateDialog.
     */
    public static final DialogBooking_distancecheck newInstance() {
        DialogBooking_distancecheck f = new DialogBooking_distancecheck();
        return f;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A commit rejected with IllegalStateException is logged at debug level and the dialog is
        // not shown.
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
        // The listener is assigned only when the host implements dialogBookingDistanceCheck.
        if (context instanceof dialogBookingDistanceCheck) {
            mListener = (dialogBookingDistanceCheck) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The same cast runs in the Activity callback, limited to API levels below M.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (activity instanceof dialogBookingDistanceCheck) {
                mListener = (dialogBookingDistanceCheck) activity;
            }
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogThemev2);
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        final View v = inflater.inflate(R.layout.dialog_general_v2, null);

        TextView textViewTitulo = v.findViewById(R.id.textView_titulo);
        TextView textViewTexto = v.findViewById(R.id.textView_texto);
        TextView boton_cerrar = v.findViewById(R.id.button_cerrar);

        boton_cerrar.setText(R.string.aceptar);

        // The title is set empty, so the fixed sentence below is the whole message.
        textViewTitulo.setText("");
        textViewTexto.setText("No se encuentra a la distancia requerida para poder confirmar su llegada.");

        boton_cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host is notified before the dialog is dismissed.
                mListener.onDialogDistanceCheckAceptar();
                DialogBooking_distancecheck.this.getDialog().dismiss();
            }
        });

        // Back press and outside touches cannot close the dialog, so the accept button is how the
        // user responds.
        builder.setCancelable(false);
        builder.setView(v);

        return builder.create();
    }

    private dialogBookingDistanceCheck mListener;

    public interface dialogBookingDistanceCheck
    {
        void onDialogDistanceCheckAceptar();
    }
}
