package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphRequest (sign-in services are not rebuilt here). Only the
 * "me" request: it answers, on the main thread as the SDK does, with the id of the token's
 * account and the fields asked for in the "fields" parameter (name, email) that the account has.
 * A token that is no longer the current one (logged out) gets an error instead.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        });
    }

    private void execute() {
        if (accessToken == null || accessToken != AccessToken.getCurrentAccessToken()) {
            callback.onCompleted(null, new GraphResponse(new FacebookRequestError("Error validating access token")));
            return;
        }
        JSONObject me = new JSONObject();
        try {
            me.put("id", accessToken.getUserId());
            // Without "fields" the Graph API answers id and name.
            for (String field : parameters.getString("fields", "name").split(",")) {
                if (field.trim().equals("name"))
                    me.putOpt("name", accessToken.name);
                else if (field.trim().equals("email"))
                    me.putOpt("email", accessToken.email);
            }
        } catch (JSONException e) {
            callback.onCompleted(null, new GraphResponse(new FacebookRequestError(e.getMessage())));
            return;
        }
        callback.onCompleted(me, new GraphResponse(null));
    }
}
