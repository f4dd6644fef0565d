/*
 * Static wrappers around Android framework calls: building a NotificationChannel, starting a
 * foreground service from a given activity, and fetching a system service by class. Each method
 * hands its arguments to the given object and returns that call's result unchanged.
 * NotificationChannel and startForegroundService exist only from API level 26 (Oreo), so callers
 * check the SDK level first, as LoadingActivity does.
 */
package cl.torvitro.moteles.activity;

import android.app.NotificationChannel;
import android.content.ComponentName;
import android.content.Intent;

import cl.torvitro.moteles.aplication.MotelApplication;
import cl.torvitro.moteles.notification.MotelNowMessagingService;

public final class AndroidApiHelper {

    /**
     * Only constructs the channel; nothing here registers it with a NotificationManager.
     */
    public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    /**
     * The overloads differ only in the component type; each returns the ComponentName of the
     * started service, or null if there is no such service.
     */
    public static ComponentName startForegroundService(ConfirmationBookingActivity confirmationBookingActivity, Intent intent) {
        return confirmationBookingActivity.startForegroundService(intent);
    }

    public static ComponentName startForegroundService(ConfirmationRoomActivity confirmationRoomActivity, Intent intent) {
        return confirmationRoomActivity.startForegroundService(intent);
    }

    public static ComponentName startForegroundService(InfoRoomActivity infoRoomActivity, Intent intent) {
        return infoRoomActivity.startForegroundService(intent);
    }

    public static ComponentName startForegroundService(InfoRoomOtroDiaActivity infoRoomOtroDiaActivity, Intent intent) {
        return infoRoomOtroDiaActivity.startForegroundService(intent);
    }

    public static ComponentName startForegroundService(LoadingActivity loadingActivity, Intent intent){return loadingActivity.startForegroundService(intent);}

    /**
     * Returns the framework service matching the class, or null if the class is not a supported
     * system service.
     */
    public static Object getSystemService(MotelApplication motelApplication, Class<?> serviceClass) {
        return motelApplication.getSystemService(serviceClass);
    }

    public static Object getSystemService(MotelNowMessagingService motelNowMessagingService, Class<?> serviceClass) {
        return motelNowMessagingService.getSystemService(serviceClass);
    }

    public static void init() {}
}
