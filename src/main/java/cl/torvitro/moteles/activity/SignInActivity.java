/*
 * Signs a user in by one of three routes that all meet in `signInWith`: the email form, a Facebook
 * Graph "me" request, or the Google sign-in intent. `signInWith` shows a loading dialog and asks
 * `AccountService`, whose answer comes back to `update` as "sign_in_success" or "sign_in_error".
 * On success the user is written to shared preferences, replaces every stored Realm user and sets
 * the app's user and key. The Realm instance opened in onCreate backs both repos and is closed,
 * with the observer removed, in onDestroy. Facebook and Google return their results through
 * `onActivityResult`, told apart by `RC_SIGN_IN`.
 */
package cl.torvitro.moteles.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.aplication.MotelApplication;
import cl.torvitro.moteles.data.local.CountryRepo;
import cl.torvitro.moteles.data.local.RealmCountryRepo;
import cl.torvitro.moteles.data.local.RealmUserRepo;
import cl.torvitro.moteles.data.local.UserRepo;
import cl.torvitro.moteles.data.model.Country;
import cl.torvitro.moteles.data.model.User;
import cl.torvitro.moteles.service.rest.AccountService;
import cl.torvitro.moteles.util.BaseAbstractActivity;
import cl.torvitro.moteles.util.Util;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import io.realm.Realm;

import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in with email and password, Facebook or Google through AccountService. On success the
 * user is stored (prefs, Realm, app) and LoadingActivity starts, unless the "from_profile" extra
 * is set: then the screen just closes and ProfileActivity reloads the stored user on resume.
 */
public class SignInActivity extends BaseAbstractActivity implements Observer {
    /**
     * Log tag for failed Google sign-ins.
     */
    private final String TAG = "SignInActivity";
    /**
     * Request code that marks the Google sign-in result in `onActivityResult`; every other code is
     * handed to Facebook.
     */
    private final static int RC_SIGN_IN = 9002;

    private AccountService account_service;
    private MotelApplication app;

    private LoginManager mLoginManager;
    private CallbackManager mFacebookCallbackManager;
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Read once from the extras; decides in `update` whether LoadingActivity starts after a
     * successful sign-in.
     */
    private boolean fromProfile;
    Toolbar toolbar;
    EditText email, password;
    TextView forgotPassword;
    LinearLayout signIn, signInFacebook, signInGoogle;

    /**
     * Opened in onCreate, shared by both repos and closed in onDestroy.
     */
    private Realm realm;
    private UserRepo userRepo;
    private CountryRepo countryRepo;
    private Country country;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        toolbar = findViewById(R.id.toolbar);
        email = findViewById(R.id.editText_sign_in_email);
        password = findViewById(R.id.editText_sign_in_password);
        signIn = findViewById(R.id.linearLayout_sign_in);
        signInFacebook = findViewById(R.id.linearLayout_sign_in_facebook);
        signInGoogle = findViewById(R.id.linearLayout_sign_in_google);
        forgotPassword = findViewById(R.id.textView_forgot_password);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The launching intent must carry an extras bundle; a missing "from_profile" key reads as
        // false.
        fromProfile = getIntent().getExtras().getBoolean("from_profile");

        app = (MotelApplication) getApplication();

        account_service = new AccountService();
        account_service.addObserver(this);

        realm = Realm.getDefaultInstance();
        countryRepo = new RealmCountryRepo(realm);
        userRepo = new RealmUserRepo(realm);
        // The country supplies the API base URL that every sign-in call uses.
        country = countryRepo.getCountry(true, true);

        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

        signInFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleFacebookLogin();
            }
        });

        signInGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // `mGoogleSignInClient` is set by `setupGoogleStuff` at the end of onCreate,
                // before any click can reach this listener.
                startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
            }
        });

        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SignInActivity.this, ForgotPasswordActivity.class));
            }
        });

        setupFacebookStuff();
        setupGoogleStuff();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    private void signIn() {
        String email_sign_in = email.getText().toString();
        String password_sign_in = password.getText().toString();

        // Only empty fields are rejected here; any other check is left to the server's answer.
        if (email_sign_in.isEmpty()) {
            Util.showShortToast(this, "Completa tu email");
        } else if (password_sign_in.isEmpty()) {
            Util.showShortToast(this, "Completa tu contraseña");
        } else {
            // Any type other than "anonymous", "facebook" or "google" is checked by email and
            // password; the password given here is kept with the user.
            signInWith("email", "", email_sign_in, password_sign_in, "");
        }
    }

    /**
     * `social` carries the provider's account id and is empty for email sign-in; the device data
     * comes from the application object.
     */
    private void signInWith(String type, String name, String email, String password, String social) {
        showLoadingDialog("Iniciando sesión");
        account_service.signIn(country.getApi(),
                type,
                name,
                email,
                password,
                social,
                app.getOs_version(),
                app.getApp_version(),
                app.getDevice(),
                app.getAnalytics(),
                app.getAdvertisingId());
    }

    private void setupFacebookStuff() {
        mLoginManager = LoginManager.getInstance();
        mFacebookCallbackManager = CallbackManager.Factory.create();

        // The callback runs only because `onActivityResult` forwards non-Google results to
        // `mFacebookCallbackManager`.
        mLoginManager.registerCallback(mFacebookCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        getUserInfo(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled login shows the same message as a failed one.
                        errorFacebook();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        errorFacebook();
                    }
                });
    }

    private void errorFacebook() {
        showToast("No logramos conectarnos con tu cuenta de Facebook");
    }

    private void setupGoogleStuff() {
        // `requestEmail` makes `account.getEmail()` available in `handleGoogleLogin`.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    private void getUserInfo(AccessToken token) {
        GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // On a Graph error no sign-in is attempted.
                if (response.getError() != null) {
                    Log.e("FACEBOOK", response.getError().getErrorMessage());
                    errorFacebook();
                    return;
                }
                try {
                    // The email is optional: the account may not share it.
                    signInWith("facebook", object.getString("name"), object.optString("email", ""), "", object.getString("id"));
                } catch (JSONException jsonException) {
                    Log.e("FACEBOOK", jsonException.getMessage());
                    errorFacebook();
                }
            }
        });
        Bundle parameters = new Bundle();
        // Only name and email are requested from the profile.
        parameters.putString("fields", "name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void handleFacebookLogin() {
        // A still-active token skips the login screen and goes straight to the profile request.
        if (AccessToken.getCurrentAccessToken() != null && AccessToken.isCurrentAccessTokenActive()) {
            getUserInfo(AccessToken.getCurrentAccessToken());
        } else {
            // Logging out first drops any stale session before a new login with read permissions.
            mLoginManager.logOut();
            mLoginManager.logInWithReadPermissions(SignInActivity.this, Arrays.asList("public_profile", "email"));
        }
    }

    private void handleGoogleLogin(Task<GoogleSignInAccount> completedTask) {
        try {
            // `getResult` throws `ApiException` when the Google sign-in did not succeed.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            signInWith("google", account.getDisplayName(), account.getEmail(), "", account.getId());
        } catch (ApiException e) {
            Log.e(TAG, "signInResult:failed code=" + e.getStatusCode());
            // Signing out clears the cached Google account so the next try starts afresh.
            mGoogleSignInClient.signOut();
            showToast("No logramos conectarnos con tu cuenta de Google");
        }
    }

    @Override
    protected void onDestroy() {
        // The observer is removed before the Realm closes, so a late service answer cannot reach
        // this destroyed activity.
        account_service.deleteObserver(this);
        realm.close();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            handleGoogleLogin(GoogleSignIn.getSignedInAccountFromIntent(data));
        } else {
            // Every request code other than `RC_SIGN_IN` goes to the Facebook callback manager.
            mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        // The service notifies with a status string; any other value is ignored.
        if (o.equals("sign_in_success")) {
            hideLoadingDialog();

            User user = ((AccountService) observable).getUser();

            // Preferences file named after the package, private to the app.
            SharedPreferences.Editor editor = getSharedPreferences(getPackageName(), MODE_PRIVATE).edit();
            editor.putInt("user_id", user.getId());
            editor.putString("user_key", user.getKey());
            editor.putString("user_name", user.getName());
            editor.putString("user_email", user.getEmail());
            editor.putString("user_code", user.getCode());
            editor.putString("user_phone", user.getPhone());
            editor.putString("user_password", user.getPassword());
            editor.putString("user_type", user.getType());
            editor.apply();

            // Deleting first leaves exactly one stored user, the one just signed in.
            userRepo.deleteAll();
            userRepo.save(user);

            // The app keeps the user id as a string together with the session key.
            app.setUser(String.valueOf(user.getId()));
            app.setKey(user.getKey());

            if (!fromProfile) {
                startActivity(new Intent(SignInActivity.this, LoadingActivity.class));
            }

            // The screen closes on success either way, so back from LoadingActivity does not
            // return to the sign-in form.
            finish();
        } else if (o.equals("sign_in_error")) {
            hideLoadingDialog();
            // The error message shown is the one the service reported.
            showToast(((AccountService) observable).getMensaje());
        }
    }
}
