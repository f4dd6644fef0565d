/*
 * Shows a confirmation dialog with a fixed title and an HTML-formatted message passed to
 * newInstance, and reports the accept tap to the host. The host becomes the listener in onAttach
 * only if it implements dialogBookingActive. onCreateDialog inflates the layout, fills in the
 * title, message and button label, and wires the button to that listener.
 */
package cl.torvitro.moteles.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cl.torvitro.moteles.R;

public class DialogBooking_active extends DialogBooking {

    private dialogBookingActive mListener;

    public interface dialogBookingActive {
        void onDialogBookingActiveAceptar();
    }

    public static final DialogBooking_active newInstance(String _mensaje) {
        DialogBooking_active dialogMessage = new DialogBooking_active();
        Bundle args = new Bundle();
        // The String is stored with putSerializable and read back with getString in
        // onCreateDialog, which works because the stored value is a String.
        args.putSerializable("mensaje",_mensaje);
        dialogMessage.setArguments(args);
        return dialogMessage;
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        // commit() throws IllegalStateException after the host has saved its state; that case is
        // only logged, and the dialog is not shown.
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
        if (context instanceof DialogBooking_active.dialogBookingActive) {
            mListener = (DialogBooking_active.dialogBookingActive) context;
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API 23 (M) the listener is also taken here; the Context overload sets the same
        // field.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (activity instanceof dialogBookingActive) {
                mListener = (dialogBookingActive) activity;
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
        View dialogView = inflater.inflate(R.layout.dialog_general_v2, null);
        //Obtener las vistas del layout
        TextView titulo         = dialogView.findViewById(R.id.textView_titulo);
        TextView text           = dialogView.findViewById(R.id.textView_texto);
        TextView aceptar        = dialogView.findViewById(R.id.button_cerrar);
        aceptar.setText(R.string.aceptar);
        titulo.setText("¡Habitación reservada!");
        // Html.fromHtml turns markup in the message into styled text, so the message may carry
        // tags such as bold or line breaks.
        text.setText(Html.fromHtml(_mensaje));
        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap only notifies the listener; nothing here dismisses the dialog, so
                // closing it after accept is left to the host.
                mListener.onDialogBookingActiveAceptar();
            }
        });
        builder.setCancelable(true);
        builder.setView(dialogView);
        return builder.create();
    }


}
