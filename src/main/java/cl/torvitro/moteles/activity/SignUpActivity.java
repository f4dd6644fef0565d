/*
 * Lets a user create an account with name, email and password, or sign in through Facebook or
 * Google, and then either stores the resulting session or returns to the previous screen. Every
 * request goes through one AccountService, and its results come back as string notifications to
 * update(); the activity subscribes in onCreate and unsubscribes in onDestroy. The Facebook path
 * runs handleFacebookLogin, then the registered callback, then getUserInfo and successFacebook.
 * The Google path runs signInGoogle, then onActivityResult and handleGoogleLogin. Both social
 * paths end in account_service.signIn. One Realm instance, opened in onCreate and closed in
 * onDestroy, backs the user and country repositories.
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

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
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
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.Realm;

import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends BaseAbstractActivity implements Observer {
    private final String TAG = "SignUpActivity";
    /**
     * Request code that marks the Google sign-in result in onActivityResult; a result with any
     * other request code is passed to the Facebook callback manager.
     */
    private final static int RC_SIGN_IN = 9002;

    private AccountService account_service;
    private MotelApplication app;

    private LoginManager mLoginManager;
    private CallbackManager mFacebookCallbackManager;
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Set from the "from_profile" extra. When true, both success paths only finish() so the
     * caller's screen comes back; when false, they open the next screen first.
     */
    private boolean fromProfile;
    Toolbar toolbar;
    EditText name, email, password;
    TextView status_facebook, term_service;
    LinearLayout signUpFacebook, signUpGoogle, signUp;

    private Realm realm;
    private UserRepo userRepo;
    private CountryRepo countryRepo;
    /**
     * Read once in onCreate; its getApi() value is the first argument of every AccountService call
     * made here.
     */
    private Country country;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        //inicializamos los elementos de la UI
        toolbar = findViewById(R.id.toolbar);
        name = findViewById(R.id.editText_sign_up_name);
        email = findViewById(R.id.editText_sign_up_email);
        password = findViewById(R.id.editText_sign_up_password);
        signUp = findViewById(R.id.linearLayout_sign_up);
        signUpFacebook = findViewById(R.id.linearLayout_sign_up_facebook);
        term_service = findViewById(R.id.textView_terms_service);
        status_facebook = findViewById(R.id.textView_sign_up_status_facebook);
        signUpGoogle = findViewById(R.id.linearLayout_sign_up_google);

        //configuraciones iniciales
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Callers must start this activity with an extras bundle; if it has no "from_profile"
        // entry, getBoolean returns false.
        fromProfile = getIntent().getExtras().getBoolean("from_profile");

        app = (MotelApplication) getApplication();

        account_service = new AccountService();
        // From here on, every notification from this service reaches update(); the matching
        // deleteObserver in onDestroy stops responses that arrive late from touching a destroyed
        // activity.
        account_service.addObserver(this);

        // The two repositories share this Realm, so they can only be used until onDestroy closes
        // it.
        realm = Realm.getDefaultInstance();
        countryRepo = new RealmCountryRepo(realm);
        userRepo = new RealmUserRepo(realm);
        country = countryRepo.getCountry(true, true);

        term_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                termService();
            }
        });

        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUp();
            }
        });

        signUpFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUpFacebook();
            }
        });

        signUpGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signInGoogle();
            }
        });

        // Both are set up before the user can tap a button: the Facebook callback must be
        // registered before a login result comes back, and signInGoogle needs mGoogleSignInClient
        // to exist.
        setupFacebookStuff();
        setupGoogleStuff();

    }

    @Override
    protected void onDestroy() {
        // The observer is removed before the Realm is closed, so a late sign-in notification can
        // no longer reach userRepo once it is closed.
        account_service.deleteObserver(this);
        realm.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow acts like Back, and the item is still passed on to the
        // superclass.
        if (id == android.R.id.home) {
            super.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    private void termService() {
        startActivity(new Intent(SignUpActivity.this, TerminosCondicionesActivity.class));
    }

    /**
     * Checks the fields in order (name, email, password); the first empty one shows a toast and
     * stops. Only emptiness is checked, not format. The loading dialog stays open until update()
     * receives "sign_up_success" or "sign_up_error".
     */
    private void signUp() {
        String name_sign_up = name.getText().toString();
        String email_sign_up = email.getText().toString();
        String password_sign_up = password.getText().toString();

        if (name_sign_up.isEmpty()) {
            Util.showShortToast(this, "Completa tu nombre");
        } else if (email_sign_up.isEmpty()) {
            Util.showShortToast(this, "Completa tu email");
        } else if (password_sign_up.isEmpty()) {
            Util.showShortToast(this, "Completa tu contraseña");
        } else {
            showLoadingDialog("Cargando...");
            // In this call analytics and the advertising ID come before the device value, while
            // the signIn calls below pass the device first; keep each order when editing.
            account_service.signUp(
                    country.getApi(),
                    name_sign_up,
                    email_sign_up,
                    password_sign_up,
                    app.getOs_version(),
                    app.getApp_version(),
                    app.getAnalytics(),
                    app.getAdvertisingId(),
                    app.getDevice()
            );
        }
    }

    private void signUpFacebook() {
        handleFacebookLogin();
    }

    private void setupFacebookStuff() {
        //obtenemos instancias necesarias de Facebook Login
        mLoginManager = LoginManager.getInstance();
        mFacebookCallbackManager = CallbackManager.Factory.create();

        //registramos callback para cuando el users se logee con exito o error
        LoginManager.getInstance().registerCallback(mFacebookCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        getUserInfo(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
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
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }


    private void signInGoogle() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Asks the Graph API for the current user. A missing email is tolerated and replaced by an
     * empty string, while a missing id or name logs the exception, reports it to Crashlytics,
     * shows the error toast and stops before any sign-in request.
     */
    private void getUserInfo(AccessToken token) {
        final String TOKEN_ACCESS = token.getToken();
        GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                String ERROR_MESSAGE, email, id, name;

                if (response.getError() != null) {
                    ERROR_MESSAGE = response.getError().getErrorMessage();
                    Log.e("FACEBOOK", ERROR_MESSAGE);
                    errorFacebook();
                } else {
                    try {
                        // If the response has no "email" field, getString throws and sign-in goes
                        // on with an empty email.
                        email = object.getString("email");
                    } catch (JSONException jsonException) {
                        ERROR_MESSAGE = jsonException.getMessage();
                        Log.e("FACEBOOK", ERROR_MESSAGE);
                        email = "";
                    }
                    try {
                        id = object.getString("id");
                        name = object.getString("name");
                    } catch (JSONException jsonException) {
                        FirebaseCrashlytics.getInstance().recordException(jsonException);
                        ERROR_MESSAGE = jsonException.getMessage();
                        Log.e("FACEBOOK", ERROR_MESSAGE);
                        errorFacebook();
                        return;
                    }
                    successFacebook(TOKEN_ACCESS, id, name, email);
                }
            }
        });
        Bundle parameters = new Bundle();
        // Only these fields are requested; the callback above reads "id" as well as these two.
        parameters.putString("fields", "name,email");
        request.setParameters(parameters);
        // The request runs asynchronously, so this method returns before onCompleted, and the
        // loading dialog only appears once successFacebook runs.
        request.executeAsync();
    }

    private void successFacebook(String idtoken, String id, String name, String email) {
        showLoadingDialog("Iniciando sesión");
        // Provider "facebook", an empty fifth argument and the Facebook user id in sixth place:
        // the same layout handleGoogleLogin uses with "google".
        account_service.signIn(country.getApi(),
                "facebook",
                name,
                email,
                "",
                id,
                app.getOs_version(),
                app.getApp_version(),
                app.getDevice(),
                app.getAnalytics(),
                app.getAdvertisingId());
    }

    private void handleFacebookLogin() {
        // An existing, still-active token is reused, so no login screen appears and the profile is
        // fetched straight away.
        if (AccessToken.getCurrentAccessToken() != null && AccessToken.isCurrentAccessTokenActive()) {
            //llamamos a metodo que esta arriba y nos devuelve los datos del user
            getUserInfo(AccessToken.getCurrentAccessToken());

        } else {
            //se limpia la sesion del login antes de iniciar una nueva
            mLoginManager.logOut();
            // Any old session is cleared first, so the login flow starts over with both the
            // public_profile and email permissions requested.
            mLoginManager.logInWithReadPermissions(SignUpActivity.this, Arrays.asList("public_profile", "email"));
        }
    }

    private void handleGoogleLogin(Task<GoogleSignInAccount> completedTask) {
        try {
            // Google Sign In was successful
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            Log.e("GMAIL", account.getId());
            account_service.signIn(
                    country.getApi(),
                    "google",
                    account.getDisplayName(),
                    account.getEmail(),
                    "",
                    account.getId(),
                    app.getOs_version(),
                    app.getApp_version(),
                    app.getDevice(),
                    app.getAnalytics(),
                    app.getAdvertisingId()
            );

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.e(TAG, "signInResult:failed code=" + e.getStatusCode());
            Log.e(TAG, e.getMessage());
            // Signs out of the Google client after a failure, so the next tap starts a new sign-in
            // rather than reusing the failed account.
            mGoogleSignInClient.signOut();
            showToast("No logramos conectarnos con tu cuenta de Google");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The Google result is matched by RC_SIGN_IN. Every other result goes to Facebook, whose
        // LoginManager callback then fires.
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleLogin(task);
        } else {
            mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }


    }

    @Override
    public void update(Observable observable, Object o) {
        if (o.equals("sign_up_success")) {
            hideLoadingDialog();
            showConfirmDialog("¡Registro exitoso! Ahora puedes iniciar sesión", "Aceptar", new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    // When the user did not come from the profile, SignInActivity opens with
                    // from_profile false; in both cases this screen then finishes.
                    if (!fromProfile) {
                        Intent intent = new Intent(SignUpActivity.this, SignInActivity.class);
                        intent.putExtra("from_profile", false);
                        startActivity(intent);
                    }
                    finish();
                }
            });
        } else if (o.equals("sign_in_success")) {
            hideLoadingDialog();

            User user = ((AccountService) observable).getUser();

            // The session is written under these keys in the preferences file named after the
            // package; SplashActivity reads the same keys on the next launch to rebuild the user.
            SharedPreferences pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("user_id", user.getId());
            editor.putString("user_key", user.getKey());
            editor.putString("user_name", user.getName());
            editor.putString("user_email", user.getEmail());
            editor.putString("user_code", user.getCode());
            editor.putString("user_phone", user.getPhone());
            editor.putString("user_password", user.getPassword());
            editor.putString("user_type", user.getType());
            editor.apply();

            // Any previously stored user is cleared before this one is saved.
            userRepo.deleteAll();
            userRepo.save(user);

            // The application keeps the id as a string together with the key; later screens read
            // these values back from the application object.
            this.app.setUser(String.valueOf(user.getId()));
            this.app.setKey(user.getKey());

            // When from_profile is false, LoadingActivity opens; either way this activity then
            // finishes.
            if (!fromProfile) {
                Intent intent = new Intent(SignUpActivity.this, LoadingActivity.class);
                startActivity(intent);
            }

            finish();
        } else if (o.equals("sign_in_error") || o.equals("sign_up_error")) {
            hideLoadingDialog();

            String MENSAJE = ((AccountService) observable).getMensaje();
            showToast(MENSAJE);
        }
    }
}
