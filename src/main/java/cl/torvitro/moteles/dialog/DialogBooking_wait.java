/*
 * Shows a waiting dialog with a minutes:seconds countdown and a cancel button, built from a minute
 * count and an optional payment mode passed through the newInstance arguments. onCreateDialog
 * reads those two values, from the saved state when the fragment is being restored and from the
 * arguments otherwise, then picks the message text, inflates the layout and starts a
 * CountDownTimer that ticks every second and starts over when it reaches zero. The cancel button
 * stops the timer, notifies the host through dialogBookingWait and dismisses; the fragment's
 * onDismiss also stops the timer. onSaveInstanceState stores the same two values, so a recreated
 * dialog keeps its settings but its countdown starts again from the full length.
 */
package cl.torvitro.moteles.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cl.torvitro.moteles.R;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Implementa listener, el dialogo de espera al aceptar la reserva.
 */
public class DialogBooking_wait extends DialogBooking {

    /**
     * Timer label, filled by onTick and onFinish; it is assigned in onCreateDialog before the
     * timer starts, so the callbacks always find it set.
     */
    TextView textTimer;
    /**
     * Shared by the tick callbacks, the cancel button and both dismiss handlers; it stays null
     * until onCreateDialog runs, which is why the dismiss handlers check it first.
     */
    private CountDownTimer countTimer;
    /**
     * Countdown length in minutes, kept so onSaveInstanceState can store it.
     */
    int time;
    /**
     * Only the exact value "pay" selects the payment wording; it reads as empty when no value was
     * passed.
     */
    String payment_mode, custom_text;
    /**
     * Countdown length in milliseconds, derived from time.
     */
    int millisInFuture = 0;

    public DialogBooking_wait() {
    }

    /**
     * Stores only the minute count, so payment_mode falls back to empty and the default wait
     * message is used.
     */
    public static DialogBooking_wait newInstance(int minutos) {
        DialogBooking_wait fragment = new DialogBooking_wait();
        Bundle args = new Bundle();
        args.putInt("time", minutos);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the one-argument factory but also stores the payment mode; passing "pay" switches
     * the message to the payment wording.
     */
    public static DialogBooking_wait newInstance(int minutos, String payment_mode) {
        DialogBooking_wait fragment = new DialogBooking_wait();
        Bundle args = new Bundle();
        args.putInt("time", minutos);
        args.putString("payment_mode", payment_mode);
        fragment.setArguments(args);
        return fragment;
    }

    private MaterialDialog materialDialog;

    /**
     * Implemented by the host activity; of these callbacks, only the cancel one is invoked in this
     * class.
     */
    public interface dialogBookingWait {
        void onDialogBookingWaitSave(String id_hotel, String sec);

        void onDialogBookingWaitTimeOut();

        void onDialogBookingWaitCancelar();
    }

    /**
     * Assigned in onAttach only when the host implements dialogBookingWait, otherwise it stays
     * null.
     */
    private DialogBooking_wait.dialogBookingWait mListener;

    /**
     * Adds the fragment with a plain commit instead of DialogFragment.show, and logs an
     * IllegalStateException, for example one thrown after the host has saved its state, instead of
     * letting it propagate.
     */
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
        if (context instanceof dialogBookingWait)
            mListener = (dialogBookingWait) context;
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
            if (processActivity instanceof dialogBookingWait)
                mListener = (dialogBookingWait) processActivity;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stops the countdown so it does not keep updating the label after the dialog is gone.
        if (countTimer != null)
            countTimer.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        /**
         * Recupero estado de instancia.
         * */
        if (savedInstanceState != null) {
            Log.e("RECOVERING", "SAVED INSTANCE");
            // Recupero datos del Bundle
            time = savedInstanceState.getInt("time");
            payment_mode = savedInstanceState.getString("payment_mode", "");
        } else {
            // First creation: time defaults to 0 and payment_mode to empty when absent or null, so
            // the equals call below never receives a null string.
            time = getArguments().getInt("time", 0);
            payment_mode = getArguments().getString("payment_mode", "");
        }

        // Default wait text, replaced only when payment_mode is exactly "pay".
        custom_text = getString(R.string.dialog_wait);
        if (payment_mode.equals("pay")) {
            custom_text = getString(R.string.dialog_wait_pay);
        }
        AlertDialog.Builder reservaBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogThemev2);
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialogbooking_wait_v2, null);
        textTimer = view.findViewById(R.id.textView_timer);

        TextView textMensaje = view.findViewById(R.id.textView_mensaje);
        TextView botonCancelar = view.findViewById(R.id.button_cancelar);
        botonCancelar.setText(R.string.cancel_booking);
        // When the chosen resource string is empty, the layout keeps its own text.
        if (!custom_text.equals("")) {
            textMensaje.setText(custom_text);
        }
        // Converts minutes to milliseconds in int arithmetic, for example time 5 gives 5 * 60 *
        // 1000 = 300000 ms.
        millisInFuture = time * 60 * 1000;
        // Ticks every 1000 ms and starts right away, while the dialog is still being built.
        countTimer = new CountDownTimer(millisInFuture, 1000) {
            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                // Splits the remaining time, for example 125400 ms gives 125 s, which is 2 minutes
                // and 5 seconds, shown as 2:05 with the seconds zero-padded.
                int seconds = (int) (millisUntilFinished / 1000);
                int minutes = seconds / 60;
                seconds = seconds % 60;

                long resto = millisUntilFinished % 1000;

                textTimer.setText(minutes + ":" + String.format("%02d", seconds));
            }

            @SuppressLint("SetTextI18n")
            public void onFinish() {
                // At zero the same timer is started again, so the countdown loops over the full
                // length until it is cancelled, and the label shows the full time, for example
                // time 5 shows 05:00.
                millisInFuture = time * 60 * 1000;
                // Reinicia la cuenta regresiva
                countTimer.start();
                textTimer.setText(String.format("%02d:00", time));
            }
        }.start();

        // Stops the timer first, then notifies the host, then closes the dialog.
        botonCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                countTimer.cancel();
                mListener.onDialogBookingWaitCancelar();
                getDialog().dismiss();
            }
        });

        reservaBuilder.setCancelable(false);
        reservaBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (countTimer != null) countTimer.cancel();
            }
        });
        reservaBuilder.setView(view);
        return reservaBuilder.create();
    }

    /**
     * Guardado de estado de instancia.
     * */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the same keys that onCreateDialog reads back when restoring.
        outState.putInt("time", time);
        outState.putString("payment_mode", payment_mode);
        super.onSaveInstanceState(outState);
    }
}
