/*
 * Shows the string given to newInstance as the body text of a custom AlertDialog layout, with a
 * close button that only dismisses the dialog. It has no listener. show commits the add
 * transaction itself and logs an IllegalStateException instead of throwing it.
 */
package cl.torvitro.moteles.dialog;

import android.app.Dialog;
import android.os.Bundle;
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
 * Dialogo de informacion con boton de cierre.
 */
public class Dialog_info_v2 extends DialogFragment {

    private Button aceptar;

    /**
     * Stored with putSerializable and read back with getString in onCreateDialog, which works
     * because the value is a String.
     */
    public static final Dialog_info_v2 newInstance(String time) {
        Dialog_info_v2 fragment = new Dialog_info_v2();
        Bundle args = new Bundle();
        args.putSerializable("time", time);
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
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // An absent argument reads as null, which the body TextView shows as empty text.
        String time = getArguments().getString("time");

        AlertDialog.Builder reservaBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogThemev2);

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_info_v2, null);

        // The title view is looked up but never changed, so it keeps the layout's own text.
        TextView textTitulo = view.findViewById(R.id.textView_titulo);
        TextView textTexto = view.findViewById(R.id.textView_texto);
        TextView botonCerrar = view.findViewById(R.id.button_cerrar);

        textTexto.setText(time);

        botonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing the dialog is the button's only effect; nothing is reported back.
                getDialog().dismiss();
            }
        });

        reservaBuilder.setCancelable(true);
        reservaBuilder.setView(view);
        return reservaBuilder.create();
    }
}
