/*
 * Shows and edits the email subscription for this device. The current state is loaded from
 * Suscripcion_service in onCreate, and the switch, email field and Enter key then send updates
 * back. The update flag gates the switch and text listeners, so changes made by the code itself
 * (filling the form from the server, turning the switch on while typing) send no request. Service
 * results arrive in update() as strings, and an error locks the form.
 */
package cl.torvitro.moteles.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.aplication.MotelApplication;
import cl.torvitro.moteles.service.rest.Suscripcion_service;

import java.util.Observable;
import java.util.Observer;

public class SubscripcionActivity extends BaseActivity implements Observer {

    private Switch aSwitch;
    private EditText email;
    private String id_device;
    private Suscripcion_service service;
    /**
     * Starts false and becomes true once the first load answers with "exito_get" or "no_existe";
     * while it is false, switch changes send nothing.
     */
    private boolean update = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscripcion);

        app = (MotelApplication) getApplication();

        aSwitch = (Switch) findViewById(R.id.switch_suscripcion);
        email = (EditText) findViewById(R.id.editText_suscripcion_email);

        id_device = app.getDevice();
        Log.d("ID:  ", id_device);
        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // A request only goes out after the first load and when the email is not empty; an
                // empty email shows a prompt instead.
                if (update) {
                    if (!email.getText().toString().isEmpty()) {
                        service.updateSuscripcion(country.getApi(), email.getText().toString(),
                                id_device, isChecked, app.getKey(), app.getUser_2());
                    }else{
                        Toast.makeText(SubscripcionActivity.this, "Ingrese correo electrónico",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Typing after the first load turns the switch on. The flag is cleared around
                // setChecked so the switch listener sends no request. Example: switch off, the
                // user types one letter, the switch turns on and nothing is sent until Enter is
                // pressed or the switch is toggled.
                if (update) {
                    update = false;
                    aSwitch.setChecked(true);
                    update = true;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        email.setOnKeyListener(new View.OnKeyListener() {
            // Enter always sends an update with enabled set to true. Unlike the switch path, it
            // checks neither the update flag nor whether the email is empty.
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    service.updateSuscripcion(country.getApi(), email.getText().toString(),
                            id_device, true, app.getKey(), app.getUser_2());
                    return true;
                }
                return false;
            }
        });

        // The listeners above only use service when they fire, which is after this assignment,
        // because no change has happened yet.
        service = new Suscripcion_service();
        service.addObserver(this);
        service.getSuscripcion(country.getApi(), id_device, app.getKey(), app.getUser_2());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void update(Observable observable, Object o) {
        // The base class handles the notification first; this class then acts on the message
        // string.
        super.update(observable, o);
        String mensaje = (String) o;
        if (mensaje.equals("exito_get")) {
            aSwitch.setChecked(service.isEnabled());
            // Both setChecked and setText run while update is still false, so filling the form
            // from the server sends no update request.
            email.setText(service.getEmail());
            update = true;
        } else if (mensaje.equals("exito_update")) {
            // The toast matches the switch's state when the response arrives: on confirms the
            // subscription, off confirms it was cancelled.
            if (aSwitch.isChecked()) {
                Toast.makeText(SubscripcionActivity.this, this.getResources().getString(R.string.update_suscripcion_ok), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(SubscripcionActivity.this, this.getResources().getString(R.string.update_suscripcion_cancel), Toast.LENGTH_SHORT).show();
            }
        } else if (mensaje.equals("error")) {
            Toast.makeText(SubscripcionActivity.this, this.getResources().getString(R.string.update_suscripcion_error), Toast.LENGTH_SHORT).show();
            // After an error the switch is turned off with the flag cleared, so it sends no
            // request, and both controls are disabled for the rest of this screen's life.
            update = false;
            aSwitch.setChecked(false);
            aSwitch.setEnabled(false);
            email.setEnabled(false);
        } else if (mensaje.equals("no_existe")) {
            // With no subscription on the server the form starts with the switch off, and edits
            // are allowed.
            aSwitch.setChecked(false);
            update = true;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("Destroy: ", (String) getTitle());
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.trackPantalla("Suscription", this.getClass().getSimpleName());
        this.trackPantallaMeta("Suscription", this.getClass().getSimpleName());
    }
}
