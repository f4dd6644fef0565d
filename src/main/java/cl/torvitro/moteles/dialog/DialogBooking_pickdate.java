/*
 * Lets the user choose a booking date and time, starting from a Calendar passed in the arguments.
 * onCreateDialog writes that Calendar into two zero-padded text fields. Tapping either field opens
 * a separate date or time picker fragment, whose result rewrites that field and is reported to the
 * host at once. The accept button sends both fields, with spaces removed, to the listener captured
 * in onAttach, while the close icon only dismisses.
 */
package cl.torvitro.moteles.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cl.torvitro.moteles.R;

import java.util.Calendar;

public class DialogBooking_pickdate extends DialogBooking {

    /**
     * Assigned only when the host context implements dialogBookingPickDate; otherwise it stays
     * null.
     */
    private dialogBookingPickDate mListener;
    EditText btnPickDate, btnPickHour;
    /**
     * Reloaded from the arguments on every onCreateDialog call, so a recreated dialog gets it back
     * even though the field itself is not saved.
     */
    Calendar pickedDate;

    /**
     * The Calendar is kept in the arguments bundle, so the dialog is restored when its activity is
     * recreated.
     */
    public static final DialogBooking_pickdate newInstance(Calendar pickedDate) {
        return new DialogBooking_pickdate(pickedDate);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try
        {
            // commit throws IllegalStateException once the host has saved its state. Catching it
            // here logs the failure and leaves the dialog unshown.
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        }
        catch (IllegalStateException e){
            Log.d("Error Dialog en Vacio", "Exception", e);
        }
    }

    /**
     * The framework recreates fragments through this no-argument constructor, which is why the
     * Calendar has to live in the arguments and not only in the field.
     */
    public DialogBooking_pickdate() {
    }

    /**
     * Stores the Calendar in both the field and the arguments; onCreateDialog reads only the
     * arguments.
     */
    public DialogBooking_pickdate(Calendar pickedDate){
        this.pickedDate = pickedDate;
        Bundle args = new Bundle();
        args.putSerializable("pickedDate", pickedDate);
        setArguments(args);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof dialogBookingPickDate) {
            mListener = (dialogBookingPickDate) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On M and later only the Context overload assigns the listener; on older platforms it is
        // also taken from the Activity here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if(activity instanceof  dialogBookingPickDate){
                mListener = (dialogBookingPickDate) activity;
            }

        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        pickedDate = (Calendar) getArguments().getSerializable("pickedDate");
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.DatePickerTheme);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fecha_reserva, null);

        btnPickDate = view.findViewById(R.id.btnPickDate);
        btnPickHour = view.findViewById(R.id.btnPickHour);
        Button btnSetDateHour = view.findViewById(R.id.btnSetDateHour);
        final ImageView btnClose = view.findViewById(R.id.btnClose);

        btnPickDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog();
            }
        });

        btnPickHour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePickerDialog();
            }
        });

        String theyear = pickedDate.get(Calendar.DAY_OF_MONTH)+"";
        String themonth = (pickedDate.get(Calendar.MONTH)+1)+"";

        // Shows day / month / year with day and month padded to two digits. Calendar.MONTH counts
        // from 0, so the +1 turns a MONTH of 2 with day 5 into "05 / 03 / " followed by the year.
        btnPickDate.setText(
                (pickedDate.get(Calendar.DAY_OF_MONTH) < 10 ? "0"+pickedDate.get(Calendar.DAY_OF_MONTH) : theyear ) + " / "
                        + ((pickedDate.get(Calendar.MONTH)+1) < 10 ? "0"+(pickedDate.get(Calendar.MONTH)+1) : themonth) + " / "
                        + pickedDate.get(Calendar.YEAR));


        String hour = pickedDate.get(Calendar.HOUR_OF_DAY) +"";
        String min = pickedDate.get(Calendar.MINUTE) +"";

        // Shows hour : minute, both padded, so 9 and 7 give "09 : 07".
        btnPickHour.setText(
                (pickedDate.get(Calendar.HOUR_OF_DAY) < 10 ? "0"+pickedDate.get(Calendar.HOUR_OF_DAY) : hour) + " : "
                        + (pickedDate.get(Calendar.MINUTE) < 10 ? "0"+pickedDate.get(Calendar.MINUTE) : min));

        btnSetDateHour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Spaces are stripped before reporting, so "09 : 07" reaches the host as "09:07"
                // and the date as day/month/year with no spaces.
                mListener.onDialogBookingPickDateAceptar(btnPickDate.getText().toString().replace(" ", ""),
                        btnPickHour.getText().toString().replace(" ", ""));

                getDialog().dismiss();
            }
        });

        alertDialogBuilder.setCancelable(true);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing through the icon does not notify the listener.
                getDialog().dismiss();
            }
        });

        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setView(view);
        return alertDialogBuilder.create();
    }

    private void showDatePickerDialog() {
        // The picker's month is 0-based like Calendar's, hence month+1. The new date is written
        // into the field and reported to the host right away, independently of the accept button.
        DatePickerFragment newFragment = DatePickerFragment.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                final String selectedDate = (day < 10 ? "0"+day : day + "") + " / " + (month+1 < 10 ? "0"+(month+1) : (month+1) + "") + " / " + year;
                btnPickDate.setText(selectedDate);
                mListener.onDialogBookingOnSetDate(btnPickDate.getText().toString().replace(" ", ""));
            }
        });
        // Shown through the activity's fragment manager, so the picker is a sibling of this dialog
        // rather than a child fragment.
        newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    private void showTimePickerDialog() {
        TimePickerFragment newFragment = TimePickerFragment.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                // Uses the same two-digit padding as the initial time text.
                final String selectedTime = (hour < 10 ? "0"+hour : hour + "") + " : " + (minute < 10 ? "0"+minute : minute + "");
                btnPickHour.setText(selectedTime);
                mListener.onDialogBookingOnSetTime(btnPickHour.getText().toString().replace(" ", ""));
            }
        });
        newFragment.show(getActivity().getSupportFragmentManager(), "timePicker");
    }

    // Container Activity must implement this interface
    public interface dialogBookingPickDate {
        /**
         * Receives the date and time with spaces removed when accept is clicked.
         */
        void onDialogBookingPickDateAceptar(String date, String time);
        /**
         * Receives each date chosen in the picker, before any accept.
         */
        void onDialogBookingOnSetDate(String date);
        /**
         * Receives each time chosen in the picker, before any accept.
         */
        void onDialogBookingOnSetTime(String time);
    }

}
