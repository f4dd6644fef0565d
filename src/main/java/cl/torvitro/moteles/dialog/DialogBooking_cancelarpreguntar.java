/*
 * Asks the user to confirm a booking cancellation, with the caller's text as the title and a fixed
 * warning as the body. onAttach takes the host as listener only if it implements
 * dialogBookingCancelarPreguntar. onCreateDialog builds a two-button view: one button reports the
 * confirmation and closes the dialog, and the other only closes it.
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

public class DialogBooking_cancelarpreguntar extends DialogBooking {

    private dialogBookingCancelarPreguntar mListener;

    public interface dialogBookingCancelarPreguntar {
        void onDialogBookingCancelarPreguntarAceptar();
    }

    public static final DialogBooking_cancelarpreguntar newInstance(String _mensaje) {
        DialogBooking_cancelarpreguntar dialogMessage = new DialogBooking_cancelarpreguntar();
        Bundle args = new Bundle();
        args.putSerializable("mensaje",_mensaje);
        // The value is stored with putSerializable and read back with getString, which works
        // because it is a String.
        dialogMessage.setArguments(args);
        return dialogMessage;
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        // A refused commit after the host has saved its state throws IllegalStateException; it is
        // logged, and the dialog is not shown.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } catch (IllegalStateException e) {
            Log.d("Error Dialog en Vacio", "Exception", e);
        }
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof dialogBookingCancelarPreguntar) {
            mListener = (dialogBookingCancelarPreguntar) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API 23 (M) the listener is also taken here; the Context overload sets the same
        // field.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (activity instanceof dialogBookingCancelarPreguntar) {
                mListener = (dialogBookingCancelarPreguntar) activity;
            }
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = this.getArguments();
        String _mensaje = args.getString("mensaje");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogThemev2);
        //Obtener el layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        //Inflar el layout sin alguna vista padre
        View dialogView = inflater.inflate(R.layout.dialog_general_opciones_v2, null);
        //Obtener las vistas del layout
        TextView titulo         = dialogView.findViewById(R.id.textView_titulo);
        TextView text           = dialogView.findViewById(R.id.textView_texto);
        TextView aceptar        = dialogView.findViewById(R.id.button_aceptar);
        TextView cancelar       = dialogView.findViewById(R.id.button_cancelar);
        // Labels do not follow the view ids: button_aceptar shows the cancelar string and
        // confirms, while button_cancelar shows cerrar and just closes.
        aceptar.setText(R.string.cancelar);
        cancelar.setText(R.string.cerrar);
        titulo.setText(_mensaje);
        // The body warns that the motel will be notified and the room lost.
        text.setText("Se notificará al motel la cancelación de tu reserva y perderás tu habitación.");
        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the dialog is closed, so the host handles the
                // confirmation while the dialog is still showing.
                mListener.onDialogBookingCancelarPreguntarAceptar();
                getDialog().dismiss();
            }
        });
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the Dialog directly instead of calling the fragment's dismiss(); no
                // callback is sent.
                getDialog().dismiss();
            }
        });
        builder.setCancelable(false);
        builder.setView(dialogView);
        return builder.create();
    }

}
