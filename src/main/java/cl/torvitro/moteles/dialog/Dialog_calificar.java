/*
 * Invites the user to rate, using a MaterialDialog with three buttons whose choices are forwarded
 * to the host through dialogCalificarListener. onAttach takes the listener from the host when the
 * host implements the interface. onCreateDialog builds the dialog with a white background, black
 * text and autoDismiss enabled, so each button both calls its callback and closes the dialog. show
 * commits the add transaction itself and logs an IllegalStateException instead of throwing it.
 */
package cl.torvitro.moteles.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cl.torvitro.moteles.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Implementa listener, el dialogo que invita a evaluar.
 */
public class Dialog_calificar extends DialogFragment {

    private Button aceptar;
    private Button cancelar;
    private Button masTarde;
    private Dialog dialog;

    /**
     * One callback per button: accept for the rate button, cancel for the neutral no button, and
     * later for the negative button.
     */
    public interface dialogCalificarListener {
        void onDialogCalificarAceptar();

        void onDialogCalificarCancelar();

        void onDialogCalificarMasTarde();
    }

    private Dialog_calificar.dialogCalificarListener mListener;


    /**
     * Takes no arguments, because every text comes from resources.
     */
    public static final Dialog_calificar newInstance() {
        return new Dialog_calificar();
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
        if (context instanceof Dialog_calificar.dialogCalificarListener)
            mListener = (Dialog_calificar.dialogCalificarListener) context;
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
            if (processActivity instanceof Dialog_calificar.dialogCalificarListener)
                mListener = (Dialog_calificar.dialogCalificarListener) processActivity;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The button roles are mapped this way: positive is rate, negative carries the later
        // label, and neutral carries the no label.
        return new MaterialDialog.Builder(getContext())
                .title(getString(R.string.evalua))
                .content(getString(R.string.evalua_2))
                .backgroundColor(ContextCompat.getColor(getContext(), R.color.white))
                .positiveText(R.string.evaluar)
                .negativeText(R.string.mas_tarde)
                .neutralText(R.string.no)
                .titleColor(ContextCompat.getColor(getContext(), R.color.black))
                .contentColor(ContextCompat.getColor(getContext(), R.color.black))
                .autoDismiss(true)
                .cancelable(false)
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The neutral no button reports a cancel to the host.
                        mListener.onDialogCalificarCancelar();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The negative button carries the later text, so it reports later rather
                        // than a refusal.
                        mListener.onDialogCalificarMasTarde();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Positive button: the user agreed to rate.
                        mListener.onDialogCalificarAceptar();
                    }
                })
                .build();
    }
}
