package cl.torvitro.moteles.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import cl.torvitro.moteles.R;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

/**
 * Turns each incoming FCM data message into a local notification on the "canal_motelnow" channel.
 */
public class MotelNowMessagingService extends FirebaseMessagingService {
    public static final String TAG = "Notification";

    public MotelNowMessagingService() {
        super();
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // Any data payload produces a notification; if it has no "message" key, null is passed
            // on as the text.
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            String message = remoteMessage.getData().get("message");
            sendNotification(message);
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // A notification payload is only logged; this method shows nothing for it.
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String s) {
        Log.d(TAG, "Refreshed token: " + s);

    }

    /**
     * Channels exist only from API 26 (O), so older versions skip this. It runs before every
     * notification; re-creating an existing id keeps the importance already set. The id must match
     * the one given to the builder in sendNotification.
     */
    public void createChannelIfNeeded(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // Generamos el ID de la notificacion
            String idNotificacion = "canal_motelnow";
            int importancia = NotificationManager.IMPORTANCE_HIGH;

            // Generamos CHANNEL para poder enviar la notificacion
            NotificationChannel canal = new NotificationChannel(idNotificacion, "MotelNow App", importancia);

            canal.setDescription("Este canal está destinado para recibir notificaciones de mensajes provenientes de la aplicación MotelNow App");
            canal.setShowBadge(true);
            canal.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            // Definimos el manager de notificaciones a esta App
            NotificationManager notificationManager = this.getSystemService(NotificationManager.class);

            // Registramos el canal para enviar notificaciones a traves de este al usuario
            notificationManager.createNotificationChannel(canal);
        }
    }


    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {
        // Definimos ID Notificacion
        int idUnico = new Random().nextInt(8999) + 1000;
        // Generamos el canal de comunicacion con la aplicacion
        this.createChannelIfNeeded();
        // A tap opens the launcher activity.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Request code 0 and the same intent make every notification share one PendingIntent,
        // which FLAG_UPDATE_CURRENT refreshes each time. From API 31 the mutability flag is required.
        PendingIntent pendingIntent = PendingIntent.getActivity(this /* Context */, 0 /* Request code */, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        // Generamos la notificacion
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "canal_motelnow")
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("MotelNow")
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setContentIntent(pendingIntent);

        // Definimos el manager de notificaciones a esta App y creamos la notificaciona MotelNow App
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // idUnico falls in 1000..9998 (nextInt(8999) + 1000), so messages usually stack; a
        // repeated id replaces the earlier notification.
        notificationManager.notify(idUnico /* ID of notification */, notificationBuilder.build());
    }
}
