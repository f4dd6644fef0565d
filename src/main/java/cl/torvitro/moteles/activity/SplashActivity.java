/*
 * Decides the first screen at launch. A user id saved in preferences is copied into Realm, and
 * then the Realm user decides the screen: with no user it goes to the tutorial; otherwise the
 * user, key and country are loaded into the application and it goes to LoadingActivity. The move
 * to the next screen waits until the advertising ID arrives, and that result is stored in the
 * application first.
 */
package cl.torvitro.moteles.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import cl.torvitro.moteles.aplication.MotelApplication;
import cl.torvitro.moteles.data.local.RealmCountryRepo;
import cl.torvitro.moteles.data.local.RealmUserRepo;
import cl.torvitro.moteles.data.local.UserRepo;
import cl.torvitro.moteles.data.model.Country;
import cl.torvitro.moteles.data.model.User;
import cl.torvitro.moteles.service.rest.AccountService;
import cl.torvitro.moteles.util.TrackerTool;

import io.realm.Realm;

public class SplashActivity extends AppCompatActivity {
    private final String TAG = "SplashActivity";

    protected MotelApplication app;
    protected Realm realm;
    protected UserRepo userRepo;
    protected RealmCountryRepo countryRepo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (MotelApplication) getApplication();
        realm = Realm.getDefaultInstance();
        userRepo = new RealmUserRepo(realm);
        countryRepo = new RealmCountryRepo(realm);

        SharedPreferences pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        // A stored id above zero means a session was saved (SignUpActivity writes these keys after
        // sign-in); the default of 0 skips the restore.
        if (pref.getInt("user_id", 0) > 0) {

            User user = new User();
            user.setId(pref.getInt("user_id", 0));
            user.setKey(pref.getString("user_key", ""));
            user.setName(pref.getString("user_name", ""));
            user.setEmail(pref.getString("user_email", ""));
            user.setCode(pref.getString("user_code", ""));
            user.setPhone(pref.getString("user_phone", ""));
            user.setPassword(pref.getString("user_password", ""));
            user.setType(pref.getString("user_type", ""));

            // Replacing the Realm user with the values from preferences makes the saved session
            // win over whatever Realm held.
            userRepo.deleteAll();
            userRepo.save(user);
        }

        User user = userRepo.getUser(false);
        Country country = countryRepo.getCountry(true, true);
        final Intent intent;

        // With no stored user the app goes to the tutorial and the application fields stay unset;
        // otherwise the same country API is set as both the general API and the account API.
        if (userRepo.getUser(false) == null) {
            intent = new Intent(SplashActivity.this, TutorialActivity.class);
        } else {
            app.setUser(String.valueOf(user.getId()));
            app.setKey(user.getKey());
            app.setApi(country.getApi());
            app.setAccountApi(country.getApi());
            app.setCurrentCountry(country);
            intent = new Intent(SplashActivity.this, LoadingActivity.class);
        }

        // The instance is not kept; only what its constructor does with app matters here.
        new TrackerTool(app);

        AccountService accountService = new AccountService();
        // The next screen is chosen above, but it only opens in this callback, so the splash stays
        // visible until the advertising ID lookup answers.
        accountService.getAdvertisingId(this, new AccountService.CallbackAdvertisingId() {
            @Override
            public void onResult(String advertisingId) {
                Log.d(TAG, "Advertising ID: " + advertisingId);
                app.setAdvertisingId(advertisingId);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        realm.close();
        super.onDestroy();
    }
}
