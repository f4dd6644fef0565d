/*
 * Shows an error message given to newInstance, rendered as HTML, in a custom AlertDialog layout
 * with a close button. onCreateDialog uses the connection-error string when no message was passed;
 * the close button notifies the host's dialogErrorListener and then dismisses. The listener comes
 * from the host in onAttach, and show commits the add transaction itself, logging an
 * IllegalStateException instead of throwing it.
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
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cl.torvitro.moteles.R;

/**
 * Implementa listener, el dialogo de error con mensaje.
 */
public class Dialog_error_v2 extends DialogFragment {

    private Button aceptar;
    private Dialog dialog;
    /**
     * Typed with this class's own dialogErrorListener, which is separate from Dialog_error's
     * interface of the same name, so a host must implement this one to be notified.
     */
    private Dialog_error_v2.dialogErrorListener mListener;

    public interface dialogErrorListener {
        void onDialogErrorAceptar();
    }

    /**
     * The message is stored with putSerializable and read back with getString, which works because
     * it is a String.
     */
    public static final Dialog_error_v2 newInstance(String mensaje) {
        Dialog_error_v2 fragment = new Dialog_error_v2();
        Bundle args = new Bundle();
        args.putSerializable("mensaje", mensaje);
        fragment.setArguments(args);
        return fragment;
    }


    public void show(FragmentManager manager, String tag) {
        try {
            final FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } catch (IllegalStateException e) {
            Log.d("Error Dialog en Vacio", "Exception", e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Dialog_error_v2.dialogErrorListener)
            mListener = (Dialog_error_v2.dialogErrorListener) context;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity processActivity) {
        super.onAttach(processActivity);
        // The SDK check limits this assignment to devices below API 23; on newer devices only the
        // Context overload assigns the listener.
        if (Build.VERSION.SDK_INT < 23) {
            // hide warning
            //noinspection deprecation
            if (processActivity instanceof Dialog_error_v2.dialogErrorListener)
                mListener = (Dialog_error_v2.dialogErrorListener) processActivity;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the connection-error string when the mensaje argument is absent or null.
        String mensaje = getArguments().getString("mensaje", getString(R.string.error_conexion));

        AlertDialog.Builder reservaBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogThemev2);

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_error_v2, null);

        TextView textTitulo = view.findViewById(R.id.textView_titulo);
        TextView textTexto = view.findViewById(R.id.textView_texto);
        TextView botonCerrar = view.findViewById(R.id.button_cerrar);

        // Markup in the message is interpreted, so <b>x</b> shows x in bold; as in HTML, plain
        // line breaks collapse and a break needs <br>.
        textTexto.setText(Html.fromHtml(mensaje));

        botonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host is notified first, then the dialog closes.
                mListener.onDialogErrorAceptar();
                getDialog().dismiss();
            }
        });

        reservaBuilder.setCancelable(true);
        reservaBuilder.setView(view);
        return reservaBuilder.create();
    }
}
