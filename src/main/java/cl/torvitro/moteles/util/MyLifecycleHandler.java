/*
 * Counts activity lifecycle callbacks across the app and logs, as warnings, whether any activity
 * is started but not stopped (visible) or resumed but not paused (foreground).
 */
package cl.torvitro.moteles.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    // Counters of lifecycle callbacks; visibility and foreground state follow from their differences.
    private int resumed;
    private int paused;
    private int started;
    private int stopped;

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityDestroyed(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
        ++resumed;

        // Visible while started exceeds stopped; e.g. two starts and one stop log true.
        Log.w("test", "application is visible: " + (started > stopped));
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityStarted(Activity activity) {
        ++started;
    }

    public void onActivityStopped(Activity activity) {
        ++stopped;

        Log.w("test", "application is visible: " + (started > stopped));
    }

    public void onActivityPaused(Activity activity) {
        ++paused;

        // E.g. three resumes and three pauses log false, since no activity remains resumed.
        Log.w("test", "application is in foreground: " + (resumed > paused));
    }
}
