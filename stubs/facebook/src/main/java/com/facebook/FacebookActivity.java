package com.facebook;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's login activity (sign-in services are not rebuilt here). It
 * hands back at once the account that LoginManager put in its intent (RESULT_OK), or cancels when
 * the intent carries none. Needs a manifest entry.
 */
public class FacebookActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(getIntent().hasExtra("id") ? RESULT_OK : RESULT_CANCELED, getIntent());
        finish();
    }
}
