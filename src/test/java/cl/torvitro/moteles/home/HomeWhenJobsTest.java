package cl.torvitro.moteles.home;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.activity.MainActivity;

/** "Ahora" / "Otro momento", the date and time of another moment and its day rates. */
public class HomeWhenJobsTest extends HomeTest {

    /** Picks the day after tomorrow at this time in the home's date dialog and waits for the day rates. */
    private static void pickInTwoDaysAt(MainActivity main, int hour) {
        click(main, R.id.layoutFecha);
        Dialog pick = dialog(main, "processing");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        pick.findViewById(R.id.btnPickDate).performClick();
        DatePickerDialog date = (DatePickerDialog) dialog(main, "datePicker");
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pick.findViewById(R.id.btnPickHour).performClick();
        TimePickerDialog time = (TimePickerDialog) dialog(main, "timePicker");
        time.updateTime(hour, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pick.findViewById(R.id.btnSetDateHour).performClick();
        // The loading dialog ("processing" too) goes once the day rates are in.
        for (int i = 0; i < 100 && main.getSupportFragmentManager().findFragmentByTag("processing") != null; i++) {
            settle(50);
        }
    }

    private static int priceShown(MainActivity main, String motel) {
        return row(main, motel).findViewById(R.id.textView_precio).getVisibility();
    }

    @Test
    public void anotherMomentListsTheMotelsWithADayRateAtThePickedTime() {
        MainActivity main = openHome();

        click(main, R.id.btnIrOtroDia);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutFecha).getVisibility());
        pickInTwoDaysAt(main, 21);
        // Scheduled-booking motels of the region; both have a rate whose window holds 21:00.
        assertEquals(Arrays.asList("MOTEL ALTO LAS CONDES", "MOTEL LOS ANDES"), rows(main));
        assertEquals(View.VISIBLE, priceShown(main, "Motel Los Andes"));
        assertEquals(View.VISIBLE, priceShown(main, "Motel Alto Las Condes"));

        click(main, R.id.btnIrAhora);
        assertEquals(View.GONE, main.findViewById(R.id.layoutFecha).getVisibility());
        assertEquals(3, rows(main).size());
    }

    @Test
    public void theDateDialogOutlivesARotation() {
        openHome();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, homeIntent).setup();
        settle(200);
        // The date field alone opens it; the toggle's own restore is not what this looks at.
        click(home.get(), R.id.layoutFecha);
        String day = ((EditText) dialog(home.get(), "processing").findViewById(R.id.btnPickDate)).getText().toString();
        home.recreate();
        assertEquals(day, ((EditText) dialog(home.get(), "processing").findViewById(R.id.btnPickDate)).getText().toString());
    }

    @Test
    public void anotherMomentKeepsTheMotelsThatCanBeBookedThatFarAheadAndRateWindowsExcludeTheirBounds() {
        MainActivity main = openHome();

        // Unpicked, the moment is now + BookingAnticipationHours (2): Alto Las Condes needs 3 hours.
        click(main, R.id.btnIrOtroDia);
        assertEquals(Arrays.asList("MOTEL LOS ANDES"), rows(main));

        // The all-day windows run 00:00-23:59, and a time on a bound is not inside.
        pickInTwoDaysAt(main, 0);
        assertEquals(Arrays.asList("MOTEL ALTO LAS CONDES", "MOTEL LOS ANDES"), rows(main));
        assertEquals(View.GONE, priceShown(main, "Motel Los Andes"));
        assertEquals(View.GONE, priceShown(main, "Motel Alto Las Condes"));
    }
}
