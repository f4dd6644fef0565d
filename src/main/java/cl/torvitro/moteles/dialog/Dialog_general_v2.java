/*
 * Shows a title, a body text and a close-button label, all supplied to newInstance, in a custom
 * AlertDialog layout whose button only dismisses the dialog. It notifies no listener. show commits
 * the add transaction itself and logs an IllegalStateException instead of throwing it.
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
 * Dialogo general con titulo, texto y boton de cierre.
 */
public class Dialog_general_v2 extends DialogFragment {

    private Button aceptar;

    /**
     * The three strings are stored with putSerializable and read back with getString in
     * onCreateDialog, which works because each is a String.
     */
    public static final Dialog_general_v2 newInstance(String titulo, String texto, String boton) {
        Dialog_general_v2 fragment = new Dialog_general_v2();
        Bundle args = new Bundle();
        args.putSerializable("titulo", titulo);
        args.putSerializable("texto", texto);
        args.putSerializable("boton", boton);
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
        // There are no defaults: an absent argument reads as null, which the TextView shows as
        // empty text.
        String titulo = getArguments().getString("titulo");
        String texto = getArguments().getString("texto");
        String boton = getArguments().getString("boton");

        AlertDialog.Builder reservaBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogThemev2);

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_general_v2, null);

        TextView textTitulo = view.findViewById(R.id.textView_titulo);
        TextView textTexto = view.findViewById(R.id.textView_texto);
        TextView botonCerrar = view.findViewById(R.id.button_cerrar);

        textTitulo.setText(titulo);
        textTexto.setText(texto);
        botonCerrar.setText(boton);

        // Dismissing the dialog is the button's only effect; nothing is reported back.
        botonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        reservaBuilder.setCancelable(true);
        reservaBuilder.setView(view);
        return reservaBuilder.create();
    }
}
