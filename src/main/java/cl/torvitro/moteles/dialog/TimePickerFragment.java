package cl.torvitro.moteles.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Time picker in 24-hour mode that opens on the current time.
 */
public class TimePickerFragment extends DialogFragment {
    private TimePickerDialog.OnTimeSetListener listener;

    // se crea una nueva instancia
    public static TimePickerFragment newInstance(TimePickerDialog.OnTimeSetListener listener) {
        TimePickerFragment fragment = new TimePickerFragment();
        // As in DatePickerFragment, the listener lives in a field, so a fragment re-created by
        // the system has no listener.
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Se usa la clase Calendar para obtener la hora y los minutos actuales
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // 24-hour view, because the caller shows the hour as "HH : mm" (0-23).
        return new TimePickerDialog(getActivity(), listener, hour, minute, true);
    }

    public void setListener(TimePickerDialog.OnTimeSetListener listener) {
        this.listener = listener;
    }
}
