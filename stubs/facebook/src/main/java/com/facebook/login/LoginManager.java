package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's LoginManager (sign-in services are not rebuilt here). A login
 * starts FacebookActivity for a result with the account set by setAccount (its email only when
 * the "email" permission is asked); the result comes back through the caller's onActivityResult
 * and CallbackManager to the registered FacebookCallback: onSuccess with a new current
 * AccessToken, or onCancel when no account is set.
 */
public class LoginManager {

    /** Request code of the login activity's result. */
    static final int LOGIN_REQUEST_CODE = 64206;

    private static LoginManager instance;
    private static String accountId, accountName, accountEmail;

    public static synchronized LoginManager getInstance() {
        if (instance == null)
            instance = new LoginManager();
        return instance;
    }

    /** The account that logins return from now on; a null id means none (logins are cancelled). */
    public static void setAccount(String id, String name, String email) {
        accountId = id;
        accountName = name;
        accountEmail = email;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null || !data.hasExtra("id")) {
                    callback.onCancel();
                } else {
                    AccessToken token = new AccessToken(UUID.randomUUID().toString(), data.getStringExtra("id"),
                            data.getStringExtra("name"), data.getStringExtra("email"));
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                }
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class);
        if (accountId != null) {
            intent.putExtra("id", accountId).putExtra("name", accountName);
            if (permissions.contains("email"))
                intent.putExtra("email", accountEmail);
        }
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
