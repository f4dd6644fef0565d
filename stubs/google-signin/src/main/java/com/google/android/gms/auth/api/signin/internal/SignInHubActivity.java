package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for Google Sign-In's sign-in activity (sign-in services are not rebuilt here). It
 * hands back at once the account that GoogleSignInClient put in its intent (RESULT_OK), or
 * cancels when the intent carries none. Needs a manifest entry.
 */
public class SignInHubActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(getIntent().hasExtra("id") ? RESULT_OK : RESULT_CANCELED, getIntent());
        finish();
    }
}
