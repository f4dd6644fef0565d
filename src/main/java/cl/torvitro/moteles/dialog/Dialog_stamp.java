/*
 * Shows a full-screen message with a title, a text and a single button that closes it. There is no
 * listener, so closing has no other effect. newInstance stores the title and message as arguments.
 * onCreateDialog builds a plain Dialog with a transparent window around the inflated layout and
 * makes both the dialog and the fragment non-cancelable, so the button is the only way out.
 */
package cl.torvitro.moteles.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cl.torvitro.moteles.R;

public class Dialog_stamp extends DialogFragment {


    private Button aceptar;

    /**
     * The keys "title" and "message" are the ones read back with getString in onCreateDialog.
     */
    public static final Dialog_stamp newInstance(String title, String message) {
        Dialog_stamp f = new Dialog_stamp();
        Bundle bdl = new Bundle();
        bdl.putSerializable("title", title);
        bdl.putSerializable("message", message);
        f.setArguments(bdl);
        return f;
    }

    /**
     * A commit after the host's state is saved throws IllegalStateException; it is logged and the
     * dialog is not added.
     */
    public void show(FragmentManager manager, String tag) {
        try  {

            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        }catch(IllegalStateException e) {

            Log.d("Error Dialog en Vacio", "Exception", e);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final String titulo = getArguments().getString("title");
        final String mensaje = getArguments().getString("message");

        // A plain Dialog is used so the window can be configured directly below.
        final Dialog dialog = new Dialog(getActivity());

        // requestFeature must run before setContentView, which comes later in this method;
        // otherwise the framework throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        View customView = getActivity().getLayoutInflater().inflate(R.layout.dialog_stamp, null);

        ((TextView) customView.findViewById(R.id.titulo)).setText(titulo);
        ((TextView) customView.findViewById(R.id.mensaje)).setText(mensaje);

        // The only button; it dismisses the Dialog itself.
        aceptar = (Button) customView.findViewById(R.id.button_iniciar);
        aceptar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.setContentView(customView);
        // A transparent window background lets only the layout's own drawing show around the
        // content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        // DialogFragment applies its own cancelable flag to the dialog, so the flag must be false
        // here too to keep back presses from closing it.
        setCancelable(false);

        return dialog;
    }
}
