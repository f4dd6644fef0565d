/*
 * Shows a full-screen dialog with no title, whose text line comes from the argument passed to
 * newInstance, and a single button that dismisses it. onCreateDialog uses a plain Dialog rather
 * than an AlertDialog, so it can request no title, set the full-screen window flag and give the
 * window a transparent background.
 */
package cl.torvitro.moteles.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cl.torvitro.moteles.R;

/**
 * Dialogo de informacion a pantalla completa.
 */
public class Dialog_info extends DialogFragment {

    private Button aceptar;

    public static final Dialog_info newInstance(String time) {
        Dialog_info dialog_info = new Dialog_info();
        Bundle args = new Bundle();
        args.putSerializable("time", time);
        dialog_info.setArguments(args);
        return dialog_info;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The string passed to newInstance, shown unchanged in the layout's text line; an absent
        // value shows as empty text.
        String time = getArguments().getString("time");

        final Dialog dialog = new Dialog(getActivity());
        // requestFeature must run before setContentView below, so the window is configured before
        // the content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_info, null);

        TextView instruccion = view.findViewById(R.id.textView8);
        instruccion.setText(time);

        aceptar = (Button) view.findViewById(R.id.button_iniciar);
        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the local Dialog captured above, rather than going through getDialog.
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        // Replaces the default window background, so only the inflated layout is drawn around its
        // content.
        dialog.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
        dialog.setCancelable(false);
        return dialog;

    }
}
