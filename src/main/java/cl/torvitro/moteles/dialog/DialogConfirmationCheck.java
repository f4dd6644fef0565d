/*
 * Asks the user, with yes and no buttons, to confirm they mentioned their booking at arrival, and
 * shows the booking code passed to newInstance. onCreateDialog fills a shared options layout: yes
 * calls the host's OnDialogConfirmationCheckListener and dismisses, and no shows a short reminder
 * toast and dismisses without telling the host. The listener is taken from the host in onAttach,
 * and show commits the add transaction itself, logging an IllegalStateException instead of
 * throwing it.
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
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.util.Util;

public class DialogConfirmationCheck extends DialogFragment {
    /**
     * Set only when the host implements OnDialogConfirmationCheckListener; only the yes button
     * uses it.
     */
    private OnDialogConfirmationCheckListener mListener;

    public DialogConfirmationCheck() {
    }

    /**
     * The code is stored with putSerializable and read back with getString, which works because
     * the stored value is a String.
     */
    public static final DialogConfirmationCheck newInstance(String code) {
        DialogConfirmationCheck fragment = new DialogConfirmationCheck();
        Bundle args = new Bundle();
        args.putSerializable("code", code);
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
        if (context instanceof OnDialogConfirmationCheckListener)
            mListener = (OnDialogConfirmationCheckListener) context;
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
            if (processActivity instanceof OnDialogConfirmationCheckListener)
                mListener = (OnDialogConfirmationCheckListener) processActivity;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String code = getArguments().getString("code");

        AlertDialog.Builder reservaBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogThemev2);

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_general_opciones_v2, null);

        TextView textTitulo = view.findViewById(R.id.textView_titulo);
        TextView textTexto = view.findViewById(R.id.textView_texto);
        TextView botonAceptar = view.findViewById(R.id.button_aceptar);
        TextView botonCancelar = view.findViewById(R.id.button_cancelar);

        // The layout's accept and cancel buttons are relabelled yes and no.
        botonAceptar.setText(R.string.si);
        botonCancelar.setText(R.string.no);

        // Title and question are literal text rather than resources; the booking code is appended
        // after a blank line.
        textTitulo.setText("Confirmación");
        textTexto.setText("¿Mencionaste en el motel que vienes con una reserva de MotelNow? \n \n Código de reserva: " + code);

        // Yes: notify the host first, then close.
        botonAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onConfirmationCheckAccept();
                getDialog().dismiss();
            }
        });

        // No: only a reminder toast is shown, and the host is not notified.
        botonCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.showShortToast(getContext(), "Recuerda hacerlo para validar tu reserva");
                getDialog().dismiss();
            }
        });

        reservaBuilder.setCancelable(false);
        reservaBuilder.setView(view);
        return reservaBuilder.create();
    }

    /**
     * Implemented by the host activity to learn that the user confirmed.
     */
    public interface OnDialogConfirmationCheckListener {
        void onConfirmationCheckAccept();
    }
}
