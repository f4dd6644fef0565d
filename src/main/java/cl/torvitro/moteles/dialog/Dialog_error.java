/*
 * Shows a fixed connection-error message in a MaterialDialog with a single accept button, which
 * calls the host's dialogErrorListener and closes the dialog through autoDismiss. onAttach assigns
 * the listener when the host implements it. There is no show override here, so callers use
 * DialogFragment's inherited show.
 */
package cl.torvitro.moteles.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import cl.torvitro.moteles.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Implementa listener, el dialogo de error de conexion.
 */
public class Dialog_error extends DialogFragment {

    private Button aceptar;
    private Dialog dialog;
    /**
     * Stays null unless the host implements dialogErrorListener.
     */
    private Dialog_error.dialogErrorListener mListener;

    public interface dialogErrorListener {
        void onDialogErrorAceptar();
    }

    /**
     * Takes no arguments; the message comes from a resource.
     */
    public static final Dialog_error newInstance() {
        return new Dialog_error();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Dialog_error.dialogErrorListener)
            mListener = (Dialog_error.dialogErrorListener) context;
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
            if (processActivity instanceof Dialog_error.dialogErrorListener)
                mListener = (Dialog_error.dialogErrorListener) processActivity;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only content is set, with no title, so the dialog shows just the connection-error text
        // and one button.
        return new MaterialDialog.Builder(getContext())
                .content(getString(R.string.error_conexion))
                .backgroundColor(ContextCompat.getColor(getContext(), R.color.white))
                .positiveText(R.string.aceptar)
                .titleColor(ContextCompat.getColor(getContext(), R.color.black))
                .contentColor(ContextCompat.getColor(getContext(), R.color.black))
                .autoDismiss(true)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The only button reports acceptance to the host.
                        mListener.onDialogErrorAceptar();
                    }
                })
                .build();
    }
}
