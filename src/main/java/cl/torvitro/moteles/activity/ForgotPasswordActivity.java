/*
 * Asks for an email and requests a password reset from AccountService, using the country read from
 * Realm. onCreate wires the toolbar, registers the activity as the service's observer and opens
 * its own Realm instance, which onDestroy closes. A tap on the reset area validates the email and
 * starts the request under a loading dialog. The service's notification in update either confirms
 * and closes the screen or shows its error message.
 */
package cl.torvitro.moteles.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.aplication.MotelApplication;
import cl.torvitro.moteles.data.local.CountryRepo;
import cl.torvitro.moteles.data.local.RealmCountryRepo;
import cl.torvitro.moteles.data.model.Country;
import cl.torvitro.moteles.service.rest.AccountService;
import cl.torvitro.moteles.util.BaseAbstractActivity;
import cl.torvitro.moteles.util.Util;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import io.realm.Realm;

import java.util.Observable;
import java.util.Observer;

public class ForgotPasswordActivity extends BaseAbstractActivity implements Observer {

    private final String TAG = "ForgotPasswordActivity";

    Toolbar toolbar;
    EditText email;
    LinearLayout resetPassword;

    private AccountService account_service;

    private MotelApplication app;
    private Country country;
    /**
     * This activity's own Realm instance, opened in onCreate and closed in onDestroy.
     */
    private Realm realm;
    private CountryRepo countryRepo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        email = (EditText) findViewById(R.id.editText_forgot_email);
        resetPassword = (LinearLayout) findViewById(R.id.linearLayout_reset_password);

        // Sets the Toolbar to act as the ActionBar for this Activity window.
        // Make sure the toolbar exists in the activity and is not null
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        app = (MotelApplication) getApplication();

        account_service = new AccountService();
        account_service.addObserver(this);

        realm = Realm.getDefaultInstance();
        countryRepo = new RealmCountryRepo(realm);
        // The country read here supplies the getApi value passed to the reset request.
        country = countryRepo.getCountry(true, true);

        resetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPassword();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            super.onBackPressed();
        // After the up arrow is handled as back, the item still goes to the superclass, since
        // nothing returns early.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each Realm.getDefaultInstance needs a matching close; this one balances the call in
        // onCreate.
        realm.close();
    }

    private void resetPassword() {
        String emailInput = email.getText().toString();
        // An empty email only shows a toast; any other text is sent as typed.
        if (emailInput.isEmpty())
            Util.showShortToast(this,"Completa tu email");
        else {
            showLoadingDialog("Restableciendo contraseña");
            account_service.resetPassword(country.getApi(),emailInput,app.getDevice());
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data.equals("reset_success")) {
            hideLoadingDialog();
            // The screen closes only when the user accepts the confirmation, not as soon as the
            // reset succeeds.
            showConfirmDialog("Contraseña restablecida. Revisa tu correo electrónico", "Aceptar", new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    finish();
                }
            });
        } else if (data.equals("reset_error")) {
            hideLoadingDialog();
            AccountService acc = (AccountService) observable;
            // On error the screen stays open with the email kept, so the user can try again.
            showToast(acc.getMensaje());
        }
    }
}
