/*
 * Shows the message passed to newInstance in a dialog with an empty title and a single accept
 * button. The button only dismisses the dialog; no host callback is involved.
 */
package cl.torvitro.moteles.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cl.torvitro.moteles.R;

public class DialogBooking_rejected extends DialogBooking {

    private Button boton_aceptar;

    /**
     * The message is stored under the key "mensaje", which onCreateDialog reads back.
     */
    public static final DialogBooking_rejected newInstance(String tipo){
        DialogBooking_rejected f = new DialogBooking_rejected();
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
            // commitAllowingStateLoss lets the dialog be added even after the host has saved its
            // state, where a plain commit would throw. The catch still logs any other
            // IllegalStateException.
            ft.commitAllowingStateLoss();
        }
        catch (IllegalStateException e){
            Log.d("Error Dialog en Vacio", "Exception", e);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String mensaje = getArguments().getString("mensaje");

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogThemev2);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_general_v2, null);

        final TextView textTitulo = view.findViewById(R.id.textView_titulo);
        final TextView textTexto = view.findViewById(R.id.textView_texto);
        final TextView boton_cerrar = view.findViewById(R.id.button_cerrar);
        boton_cerrar.setText(R.string.aceptar);

        // The title is blanked so that only the message text shows.
        textTitulo.setText("");

        textTexto.setText(mensaje);

        boton_cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setView(view);
        return alertDialogBuilder.create();

    }

}
