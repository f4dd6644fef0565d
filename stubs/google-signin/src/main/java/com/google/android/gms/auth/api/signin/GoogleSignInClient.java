package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Sign-In's GoogleSignInClient (sign-in services are not rebuilt here). The
 * sign-in intent opens SignInHubActivity with the account set on GoogleSignIn (its email only if
 * the options ask for it); the stand-in keeps no session, so signing out has nothing to clear.
 */
public class GoogleSignInClient {

    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(activity, SignInHubActivity.class);
        GoogleSignInAccount account = GoogleSignIn.account;
        if (account != null) {
            intent.putExtra("id", account.getId()).putExtra("displayName", account.getDisplayName());
            if (options.requestEmail)
                intent.putExtra("email", account.getEmail());
        }
        return intent;
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
