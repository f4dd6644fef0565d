package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Sign-In's GoogleSignIn (sign-in services are not rebuilt here). The account
 * set with setAccount is what the sign-in intent hands back; the result intent is read by
 * getSignedInAccountFromIntent, which fails with ApiException (sign-in cancelled) when it carries
 * no account.
 */
public final class GoogleSignIn {

    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED. */
    private static final int SIGN_IN_CANCELLED = 12501;

    static GoogleSignInAccount account;

    private GoogleSignIn() {
    }

    /** The account that sign-ins return from now on; a null id means none (sign-ins are cancelled). */
    public static void setAccount(String id, String displayName, String email) {
        account = id == null ? null : new GoogleSignInAccount(id, displayName, email);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.hasExtra("id"))
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra("id"),
                data.getStringExtra("displayName"), data.getStringExtra("email")));
    }
}
