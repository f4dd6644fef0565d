/*
 * Shows a dialog with no buttons and a single message line, using the "message" argument from
 * newInstance on a custom AlertDialog layout. It has no listener, so whoever shows it must also
 * dismiss it.
 */
package cl.torvitro.moteles.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import cl.torvitro.moteles.R;

public class DialogLoading extends DialogFragment {
    public DialogLoading() {
    }

    public static DialogLoading newInstance(String texto) {
        DialogLoading fragment = new DialogLoading();
        Bundle args = new Bundle();
        args.putString("message", texto);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Falls back to "Cargando" when the message argument is absent or null.
        String mensaje = getArguments().getString("message", "Cargando");

        AlertDialog.Builder reservaBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogThemev2);

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_loading, null);

        TextView textMensaje = view.findViewById(R.id.textView_mensaje);

        textMensaje.setText(mensaje);

        reservaBuilder.setCancelable(false);
        reservaBuilder.setView(view);
        return reservaBuilder.create();
    }
}
