/*
 * Sends analytics events to Firebase Analytics and the Facebook App Events logger, both taken from
 * the MotelApplication in the constructor, and echoes each event to logcat at error level. Every
 * method that builds a Bundle puts in a userId made of the prefix, a dash and app.getUser_2(),
 * e.g. prefix "cl" and user "42" give "cl-42". Methods differ in which backend receives the event
 * and how its name is chosen. Some names bound for Facebook have spaces or slashes turned into
 * underscores, and several also drop one trailing underscore.
 */
package cl.torvitro.moteles.util;

import android.os.Bundle;
import android.util.Log;

import cl.torvitro.moteles.aplication.MotelApplication;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

public class TrackerTool {
    public MotelApplication app;
    private FirebaseAnalytics mFirebaseAnalytics;
    private AppEventsLogger fbLogger;

    /**
     * The two logger references are read once here, so the application must already have created
     * them.
     */
    public TrackerTool(MotelApplication app) {
        this.app = app;
        mFirebaseAnalytics = app.getFirebaseAnalytics();
        fbLogger = app.getFacebookLogger();
    }

    /**
     * Firebase always gets the fixed event name "action", with the screen in "screen".
     * event_action only names the Facebook event, e.g. "Ver Motel/Sur" becomes "Ver_Motel_Sur".
     * event_label and event_action must be non-null because replace is called on them.
     */
    public void track(String action, String event_category, String event_action, String event_label, String prefix) {
        Log.e("TRACK NORMAL", prefix + "-" + app.getUser_2() + "---" + action + "---" + event_category + "---" + event_label.replace(" ", "_"));

        Bundle params = new Bundle();
        params.putString("userId", prefix + "-" + app.getUser_2());
        params.putString("screen", action);
        params.putString("event_category", event_category);
        params.putString("event_label", event_label.replace(" ", "_"));
        mFirebaseAnalytics.logEvent("action", params);

        fbLogger.logEvent(event_action.replace(" ", "_").replace("/", "_"), params);
    }

    /**
     * Firebase receives the event under action unchanged. Facebook gets the same Bundle under the
     * label with only spaces replaced, so a label "a/b c" gives "a/b_c".
     */
    public void track(String category, String action, String label, String prefix) {
        Log.e("TRACKNORMAL", "action : " + action);
        Log.e("TRACKNORMAL", "userId : " + prefix + "-" + app.getUser_2());
        Log.e("TRACKNORMAL", "event_category : " + category);
        Log.e("TRACKNORMAL", "event_label : " + label.replace(" ", "_"));

        Bundle params = new Bundle();
        params.putString("userId", prefix + "-" + app.getUser_2());
        params.putString("event_category", category);
        params.putString("event_label", label.replace(" ", "_"));
        mFirebaseAnalytics.logEvent(action, params);

        fbLogger.logEvent(label.replace(" ", "_"), params);
    }

    /**
     * Firebase-only counterpart of the four-argument track.
     */
    public void trackGA(String category, String action, String label, String prefix) {
        Log.e("TRACKNORMAL GA", "action : " + action);
        Log.e("TRACKNORMAL GA", "userId : " + prefix + "-" + app.getUser_2());
        Log.e("TRACKNORMAL GA", "event_category : " + category);
        Log.e("TRACKNORMAL GA", "event_label : " + label.replace(" ", "_"));

        Bundle params = new Bundle();
        params.putString("userId", prefix + "-" + app.getUser_2());
        params.putString("event_category", category);
        params.putString("event_label", label.replace(" ", "_"));
        mFirebaseAnalytics.logEvent(action, params);
    }

    /**
     * Facebook-only; unlike track, the event name is action as given and nothing goes to Firebase.
     */
    public void trackMeta(String category, String action, String label, String prefix) {
        Log.e("TRACKNORMAL META", "event : " + action);
        Log.e("TRACKNORMAL META", "userId : " + prefix + "-" + app.getUser_2());
        Log.e("TRACKNORMAL META", "event_category : " + category);
        Log.e("TRACKNORMAL META", "event_label : " + label.replace(" ", "_"));

        Bundle params = new Bundle();
        params.putString("userId", prefix + "-" + app.getUser_2());
        params.putString("event_category", category);
        params.putString("event_label", label.replace(" ", "_"));

        fbLogger.logEvent(action, params);
    }

    /**
     * Like the four-argument track plus a "when" parameter, but the Facebook event is named from
     * action with spaces and slashes replaced rather than from the label.
     */
    public void trackRoom(String category, String action, String label, String when, String prefix) {
        Log.e("TRACKNORMAL", "action : " + action);
        Log.e("TRACKNORMAL", "userId : " + prefix + "-" + app.getUser_2());
        Log.e("TRACKNORMAL", "event_category : " + category);
        Log.e("TRACKNORMAL", "event_label : " + label.replace(" ", "_"));
        Log.e("TRACKNORMAL", "when : " + when);

        Bundle params = new Bundle();

        params.putString("userId", prefix + "-" + app.getUser_2());
        params.putString("event_category", category);
        params.putString("event_label", label.replace(" ", "_"));
        params.putString("when", when);

        mFirebaseAnalytics.logEvent(action, params);

        fbLogger.logEvent(action.replace(" ", "_").replace("/", "_"), params);
    }

    /**
     * Sends only to Firebase under the fixed name "action", putting label in event_category; label
     * is not rewritten.
     */
    public void track(String label, String event_action, String prefix) {
        Log.e("TRACK NORMAL", prefix + "-" + app.getUser_2() + "---" + label);

        Bundle params = new Bundle();
        params.putString("userId", prefix + "-" + app.getUser_2());
        params.putString("event_category", label);
        mFirebaseAnalytics.logEvent("action", params);
    }

    /**
     * Firebase-only screen event; the names are passed through without rewriting.
     */
    public void trackScreen(String screen_name, String screen_class, String prefix) {
        Bundle params = new Bundle();
        params.putString("userId", prefix + "-" + app.getUser_2());
        params.putString("screen_name", screen_name);
        params.putString("screen_class", screen_class);
        mFirebaseAnalytics.logEvent("screen_view", params);

        Log.e("trackScreen GA", "ACTION : screen_view");
        Log.e("trackScreen GA", "USERID : " + prefix + "-" + app.getUser_2());
        Log.e("trackScreen GA", "SCREEN NAME : " + screen_name);
        Log.e("trackScreen GA", "SCREEN CLASS : " + screen_class);
    }

    public void trackScreenMeta(String screen_name, String screen_class, String prefix) {
        // Slashes become underscores, then at most one trailing underscore is cut: "rooms/" gives
        // "rooms" and "a//" gives "a_". Spaces are kept, and an empty name passes unchanged.
        String mScreen_name = screen_name.replace("/", "_");

        if (mScreen_name.endsWith("_")) {
            mScreen_name = mScreen_name.substring(0, mScreen_name.length() - 1);
        }

        // Logged with no parameters, so the userId appears only in logcat.
        fbLogger.logEvent(mScreen_name);

        Log.e("trackScreen Meta", "EVENT : " + mScreen_name);
        Log.e("trackScreen Meta", "USERID : " + prefix + "-" + app.getUser_2());
        Log.e("trackScreen Meta", "SCREEN NAME : " + screen_name);
        Log.e("trackScreen Meta", "SCREEN CLASS : " + screen_class);
    }

    /**
     * Every value, including the price, is stored as a string, and the booking code goes into both
     * event_label and booking_code. Firebase gets status unchanged as the event name.
     */
    public void trackState(String status, String booking_code, String total_price, String prefix) {
        Log.e("TRACK STATE", "userId --- " + prefix + "-" + app.getUser_2());
        Log.e("TRACK STATE", "event_action --- " + status);
        Log.e("TRACK STATE", "event_category --- booking-state");
        Log.e("TRACK STATE", "event_label ---" + booking_code);
        Log.e("TRACK STATE", "value ---" + total_price);
        Log.e("TRACK STATE", "non_interaction --- true");
        Log.e("TRACK STATE", "booking_code --- " + booking_code);

        Bundle params = new Bundle();
        params.putString("userId", prefix + "-" + app.getUser_2());
        params.putString("event_action", status);
        params.putString("event_category", "booking-state");
        params.putString("event_label", booking_code);
        params.putString("value", total_price);
        params.putString("non_interaction", "true");
        params.putString("booking_code", booking_code);
        mFirebaseAnalytics.logEvent(status, params);

        // Same trim as trackScreenMeta, applied only to the Facebook name; e.g. "paid/" gives
        // "paid".
        String mStatus = status.replace("/", "_");

        if (mStatus.endsWith("_")) {
            mStatus = mStatus.substring(0, mStatus.length() - 1);
        }

        fbLogger.logEvent(mStatus, params);
    }

    /**
     * Currency follows the prefix: exactly "co" gives COP and any other value gives CLP, while a
     * null prefix throws here. tax and shipping go as int 0 while value stays a string.
     */
    public void trackConversion(String action, String transaction_id, String total_price, String prefix) {

        String currency;

        if (prefix.equals("co")) {
            currency = "COP";
        } else {
            currency = "CLP";
        }
        Log.e("TRACK CONVERSION", action + "--- transaction_id : " + transaction_id + "--- value : " + total_price + "--- currency : " + currency);
        Bundle params = new Bundle();

        params.putString("userId", prefix + "-" + app.getUser_2());
        params.putString("transaction_id", transaction_id);
        params.putString("affiliation", "Android App");
        params.putString("value", total_price);
        params.putString("currency", currency);
        params.putInt("tax", 0);
        params.putInt("shipping", 0);
        mFirebaseAnalytics.logEvent(action, params);

        // Only the Facebook name is trimmed; Firebase already received action unchanged.
        String mAction = action.replace("/", "_");

        if (mAction.endsWith("_")) {
            mAction = mAction.substring(0, mAction.length() - 1);
        }

        fbLogger.logEvent(mAction, params);

    }


    /**
     * Mirrors trackConversion but negates the value by prefixing a minus sign, e.g. "15000" is
     * sent as "-15000".
     */
    public void trackReversal(String action, String transaction_id, String total_price, String prefix) {

        String currency;
        if (prefix.equals("co")) {
            currency = "COP";
        } else {
            currency = "CLP";
        }
        Log.e("TRACK REVERSAL", action + "--- transaction_id : " + transaction_id + "--- value : -" + total_price + "--- currency : " + currency);

        Bundle params = new Bundle();
        params.putString("userId", prefix + "-" + app.getUser_2());
        params.putString("transaction_id", transaction_id);
        params.putString("affiliation", "Android App");
        params.putString("value", "-" + total_price);
        params.putString("currency", currency);
        params.putInt("tax", 0);
        params.putInt("shipping", 0);
        mFirebaseAnalytics.logEvent(action, params);

        // Same one-underscore trim as trackConversion.
        String mAction = action.replace("/", "_");

        if (mAction.endsWith("_")) {
            mAction = mAction.substring(0, mAction.length() - 1);
        }
        fbLogger.logEvent(mAction, params);
    }
}
