/*
 * Started service that only logs its lifecycle and stops itself in onTaskRemoved, when the app's
 * task is removed from recents, so it ends with the app; it returns START_NOT_STICKY and refuses
 * binding by returning null.
 */
package cl.torvitro.moteles.service.lyfecycle;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class ExitHandlerService extends Service {
    @Override
    public void onCreate(){
        Log.d("Handler Service", "Create");

    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        Log.d("Handler Service", "StartCommand");
        return START_NOT_STICKY;
    }
    @Override
    public void onDestroy() {
        Log.d("Handler Service", "Destroy");

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d("Handler Service", "onTaskRemoved");
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
