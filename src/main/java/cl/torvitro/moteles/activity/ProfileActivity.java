/*
 * Shows the stored user's profile for editing, or sign-in and sign-up buttons when the user is
 * anonymous, and ends a session by signing in again as an anonymous user. Click listeners set up
 * in onCreate start requests on an AccountService that this activity observes, and every result
 * comes back as a string key in update(). Each success branch stores the returned user in shared
 * preferences and userRepo, updates the app object and calls checkUser(), which reloads the
 * inherited user field and switches the views. onResume also calls checkUser(), so the screen is
 * rebuilt whenever the activity comes back to the front.
 */
package cl.torvitro.moteles.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.data.model.User;
import cl.torvitro.moteles.service.rest.AccountService;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Observable;
import java.util.Observer;
import java.util.Random;

public class ProfileActivity extends BaseActivity implements Observer {

    private final String TAG = "ProfileActivity";

    CardView cardView_has_user;
    EditText editText_name;
    EditText editText_phone;
    EditText editText_email;
    EditText editText_password;
    TextView textView_change_password;
    LinearLayout linearLayout_update;
    LinearLayout linearLayout_password;
    LinearLayout linearLayout_has_not_user;
    Button sign_up_button;
    Button sign_in_button;

    /**
     * Created in onCreate and observed by this activity; profile, password and sign-out requests
     * all go through it, and their outcome reaches update().
     */
    private AccountService account_service;

    /**
     * Kept so that a second tap on the change-password link can dismiss the dialog that is already
     * open before building a new one.
     */
    private MaterialDialog passwordDialog;

    private CallbackManager mFacebookCallbackManager;
    private LoginManager mLoginManager;
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Holds the current password. checkUser() loads it from the stored user, the password dialog
     * compares the typed old password with it, and checkUser() reloads it after a successful
     * update.
     */
    private String newPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        cardView_has_user = findViewById(R.id.cardView_profile_has_user);
        editText_name = findViewById(R.id.editText_profile_name);
        editText_phone = findViewById(R.id.editText_profile_phone);
        editText_email = findViewById(R.id.editText_profile_email);
        editText_password = findViewById(R.id.editText_profile_password);
        textView_change_password = findViewById(R.id.textView_change_password);
        linearLayout_update = findViewById(R.id.linearLayout_update);
        linearLayout_password = findViewById(R.id.linearLayout_password);
        linearLayout_has_not_user = findViewById(R.id.linearLayout_has_not_user);
        sign_up_button = findViewById(R.id.button_profile_sign_up);
        sign_in_button = findViewById(R.id.button_profile_sign_in);

        account_service = new AccountService();
        // Registering before any listener can fire ensures that update() receives the result of
        // every request started from this screen.
        account_service.addObserver( this);

        textView_change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPasswordDialog();
            }
        });

        linearLayout_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateProfile();
            }
        });

        sign_in_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });

        sign_up_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signUp();
            }
        });

        // Both setups must run here, because exitSession() calls logOut() and signOut() on the
        // objects they create.
        setupFacebookStuff();
        setupGoogleStuff();
    }

    /**
     * Shows a notification on the "canal_motelnow" channel with custom small and large layouts.
     * The id is nextInt(8999) + 1000, which falls in 1000..9998, so repeated calls usually post a
     * separate notification rather than replacing the last one.
     */
    private void showCustomNotification() {

        RemoteViews notificationSmall = new RemoteViews(getPackageName(), R.layout.notification_small);
        RemoteViews notificationLarge = new RemoteViews(getPackageName(), R.layout.notification_large);

        Notification notificationCompat = new NotificationCompat.Builder(getApplicationContext(), "canal_motelnow")
                .setSmallIcon(R.drawable.ic_launcher)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(notificationSmall)
                .setCustomBigContentView(notificationLarge)
                .setAutoCancel(false)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .build();

        NotificationManager managerCompat = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        managerCompat.notify(new Random().nextInt(8999) + 1000, notificationCompat);
    }

    private void showPasswordDialog() {

        // Only one password dialog is kept open at a time.
        if (this.passwordDialog != null && this.passwordDialog.isShowing())
            this.passwordDialog.dismiss();

        this.passwordDialog = new MaterialDialog.Builder(this)
                .backgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white))
                .customView(R.layout.change_password, true)
                .title("Cambiar contraseña")
                .titleColor(ContextCompat.getColor(this, R.color.black))
                .positiveText("Guardar")
                .negativeText("Cancelar")
                .autoDismiss(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        View customView = dialog.getCustomView();

                        TextInputEditText editText_old_pass = customView.findViewById(R.id.editText_old_password);
                        TextInputEditText editText_new_pass = customView.findViewById(R.id.editText_new_password);

                        String old_pass = editText_old_pass.getText().toString();
                        String new_pass = editText_new_pass.getText().toString();

                        // The checks run in order: the old password must equal newPassword, the
                        // new one must not be empty, and the two must differ. For example, old
                        // "abc" and new "abc" pass the first two checks and stop at the third. If
                        // newPassword is null because no signed-in user was loaded, the first
                        // check fails.
                        if (!old_pass.equals(newPassword))
                            showToast("Contraseña actual incorrecta");
                        else if (new_pass.isEmpty())
                            showToast("Ingresa nueva contraseña");
                        else if (old_pass.equals(new_pass))
                            showToast("Contraseñas iguales");
                        else {

                            // newPassword keeps the current password until checkUser() reloads it
                            // from the stored user after a successful update.

                            account_service.updateProfile(
                                    country.getApi(),
                                    user.getId(),
                                    user.getKey(),
                                    user.getType(),
                                    user.getName(),
                                    user.getPhone(),
                                    new_pass
                            );

                            dialog.dismiss();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The name is required, while the phone may be empty. The stored code, password and email are
     * sent unchanged along with the new name and phone. The loading dialog shown here is hidden by
     * update() when the result key arrives.
     */
    private void updateProfile() {

        final String name = editText_name.getText().toString();
        final String phone = editText_phone.getText().toString();

        if (name.isEmpty()) {
            showToast("Ingresa tu nombre");
        } else {

            showLoadingDialog("Actualizando perfil");

            account_service.changeUserData(
                    country.getApi(),
                    user.getId(),
                    user.getKey(),
                    user.getCode(),
                    user.getType(),
                    name,
                    user.getPassword(),
                    phone,
                    user.getEmail()
            );
        }


    }

    /**
     * Stays null until onCreateOptionsMenu runs, which can happen after onResume has called
     * checkUser(); for that reason checkUser() checks it for null before using it.
     */
    private MenuItem exitItem = null;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sign-out goes through a confirmation dialog, and the Up button closes the screen; both
        // return true to mark the item as handled.
        switch (item.getItemId()) {
            case R.id.action_exit:
                exitSession();
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        exitItem = menu.findItem(R.id.action_exit);

        // The menu can be built after checkUser() has already run, so the visibility of the exit
        // item is set here as well.
        if (user.isAnonymous())
            exitItem.setVisible(false);

        return true;
    }

    /**
     * Once confirmed, this logs out of Facebook and Google, then requests a new anonymous session
     * with empty credentials and the app's device data. When "sign_in_success" arrives, update()
     * stores that anonymous user, and checkUser() hides the profile card and the exit item.
     */
    private void exitSession() {

        showOptionalDialog("¿Cerrar sesión?", "No", "Sí",new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                showLoadingDialog("Cerrando sesión");

                // Facebook
                mLoginManager.logOut();

                // Google
                mGoogleSignInClient.signOut();

                account_service.signIn(
                        country.getApi(),
                        "anonymous",
                        "",
                        "",
                        "",
                        "",
                        app.getOs_version(),
                        app.getApp_version(),
                        app.getDevice(),
                        app.getAnalytics(),
                        app.getAdvertisingId()
                );
            }
        });
    }

    /**
     * Reloads the user from userRepo, then chooses between the profile card and the sign-in
     * layout, sets the exit item to match, and fills the fields. It also refreshes newPassword,
     * which the password dialog checks against.
     */
    private void checkUser() {

        user = userRepo.getUser(true);

        Log.d(TAG, String.valueOf(user.getId()));
        Log.d(TAG, user.getType());
        Log.d(TAG, user.getEmail());
        Log.d(TAG, user.getPhone());


        if (user.isAnonymous()) {

            cardView_has_user.setVisibility(View.GONE);
            linearLayout_has_not_user.setVisibility(View.VISIBLE);

            if (exitItem != null)
                exitItem.setVisible(false);

        } else {

            cardView_has_user.setVisibility(View.VISIBLE);
            linearLayout_has_not_user.setVisibility(View.GONE);

            if (exitItem != null)
                exitItem.setVisible(true);

            String sname = user.getName();
            String sphone = user.getPhone();
            String semail = user.getEmail();

            newPassword = user.getPassword();


            // Empty values clear the field, so text left from an earlier user does not stay on
            // screen.
            if (!sname.isEmpty()) editText_name.setText(user.getName());
                else editText_name.getText().clear();

            if (!sphone.isEmpty()) editText_phone.setText(user.getPhone());
                else editText_phone.getText().clear();

            if (!semail.isEmpty()) editText_email.setText(user.getEmail());
                else editText_email.getText().clear();

            // The change-password row is shown only for users that have a password.
            if (user.hasPassword())
                linearLayout_password.setVisibility(View.VISIBLE);
            else
                linearLayout_password.setVisibility(View.GONE);

        }
    }

    private void signUp() {
        final Intent intent = new Intent(this, SignUpActivity.class);
        // The "from_profile" flag is true here; the free-reservations screen passes false for the
        // same two screens.
        intent.putExtra("from_profile", true);
        startActivity(intent);
    }

    private void signIn() {
        final Intent intent = new Intent(this, SignInActivity.class);
        intent.putExtra("from_profile", true);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the activity returns to the front, for example after SignInActivity, so a
        // sign-in or sign-up made there shows up here.
        checkUser();
    }

    @Override
    public void update(Observable observable, Object o) {

        Log.e("ANONIMO", ":" + o);

        if (o.equals("profile_success")) {

            hideLoadingDialog();

            // This local variable hides the inherited user field, which changes only when
            // checkUser() reloads it from userRepo.
            User user = ((AccountService) observable).getUser();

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

            // Clearing before saving keeps exactly one user in the repo, and that is the user
            // checkUser() reads back.
            userRepo.deleteAll();
            userRepo.save(user);

            app.setUser(String.valueOf(user.getId()));
            app.setKey(user.getKey());

            checkUser();

            showToast("Contraseña actualizada");


        } else if (o.equals("change_user_data_success")) {

            hideLoadingDialog();

            User user = ((AccountService) observable).getUser();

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

            userRepo.deleteAll();
            userRepo.save(user);

            app.setUser(String.valueOf(user.getId()));
            app.setKey(user.getKey());

            checkUser();

            showToast("Perfil actualizado");


        } else if (o.equals("sign_in_success")) {

            hideLoadingDialog();

            User user = ((AccountService) observable).getUser();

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

            userRepo.deleteAll();
            userRepo.save(user);

            Log.e("USER1", user.getEmail() + " : " + user.getType());

            // checkUser() reloads the same user again right after this.
            this.user = userRepo.getUser(true);

            Log.e("USER2", this.user.getEmail() + " : " + this.user.getType());

            app.setUser(String.valueOf(user.getId()));
            app.setKey(user.getKey());

            checkUser();

            showToast("Sesión finalizada");


        } else if (o.equals("profile_error") || o.equals("sign_in_error")) {
            Log.d(TAG, "profile_error");
            hideLoadingDialog();
        }
    }

    /**
     * Cancel and error both show the same toast, and a successful Facebook login takes no action
     * here.
     */
    private void setupFacebookStuff() {
        mLoginManager = LoginManager.getInstance();

        // Create the callback for facebook
        mFacebookCallbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(mFacebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
            }

            @Override
            public void onCancel() {
                errorFacebook();
            }

            @Override
            public void onError(FacebookException exception) {
                Log.e("Facebook", exception.getMessage());
                errorFacebook();
            }
        });
    }

    private void errorFacebook() {
        showToast("No logramos conectarnos con tu cuenta de Facebook");
    }

    private void setupGoogleStuff() {
        // Google

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // The client is used on this screen only to sign out in exitSession().
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }
}
