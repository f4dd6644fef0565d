package cl.torvitro.moteles.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Default handler for uncaught exceptions that brings the app back at a given screen (BaseActivity
 * installs it with SplashActivity).
 *
 * It schedules the restart with the AlarmManager, a moment ahead, so that it happens after the
 * crashed process is gone, and then hands the exception to the handler that was the default
 * before: on a device that is the platform's, which reports the crash and ends the process; this
 * class never ends the process itself. Each BaseActivity installs a new instance, so an instance
 * takes over the handler its predecessor kept instead of chaining to it (one restart per crash).
 */
public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final long DELAY_MS = 1000;

    private final Context context;
    private final Class<?> restartActivity;
    private final Thread.UncaughtExceptionHandler previous;

    public MyExceptionHandler(Activity activity, Class<?> restartActivity) {
        this.context = activity.getApplicationContext();
        this.restartActivity = restartActivity;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        this.previous = current instanceof MyExceptionHandler ? ((MyExceptionHandler) current).previous : current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            scheduleRestart();
        } catch (RuntimeException e) {
            // The crash itself still goes on to the previous handler.
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        } else {
            System.err.print("Exception in thread \"" + thread.getName() + "\" ");
            throwable.printStackTrace();
        }
    }

    private void scheduleRestart() {
        Intent intent = new Intent(context, restartActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        int flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent, flags);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + DELAY_MS, pending);
    }
}
