/*
 * Collects a name, phone, email and message and sends them through ContactService, with the form's
 * title, hint and submitted kind all chosen by the type_form intent extra. onCreate registers the
 * activity as an observer of its ContactService. A tap on the send button validates the fields,
 * shows a loading dialog and starts the request. The service's later notification arrives in
 * update, which hides the dialog and either closes the screen or keeps the entries for another
 * try.
 */
package cl.torvitro.moteles.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.aplication.MotelApplication;
import cl.torvitro.moteles.objeto.Motel;
import cl.torvitro.moteles.service.rest.ContactService;
import cl.torvitro.moteles.util.Util;

import java.util.Observable;
import java.util.Observer;

public class ContactenosActivity extends BaseActivity implements Observer {

    EditText editText_name;
    EditText editText_phone;
    EditText editText_email;
    EditText editText_message;
    Button button_profile_send_message;
    private ContactService contact_service;
    private int code;
    private Motel motel;

    private String type_form;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactenos);

        editText_name = (EditText) findViewById(R.id.editText_contact_name);
        editText_phone = (EditText) findViewById(R.id.editText_contact_phone);
        editText_email = (EditText) findViewById(R.id.editText_contact_email);
        editText_message = (EditText) findViewById(R.id.editText_contact_message);
        button_profile_send_message = (Button) findViewById(R.id.button_profile_send_message);

        // Reads the motel code that other screens store under "code" in the shared preferences; it
        // is 0 when none was stored.
        code = prefs.getInt("code",0);

        type_form = getIntent().getExtras().getString("type_form");

        app = (MotelApplication) getApplication();
        motel = app.getMotel(realm,code);

        // Only "tienes_motel" and "contactenos" change the title and hint; any other value keeps
        // the layout's defaults but is still sent as type_form.
        if (type_form.equals("tienes_motel")) {
            this.setTitle(R.string.title_activity_tienes_motel);
            editText_message.setHint(R.string.have_motel_message);
        } else if (type_form.equals("contactenos")) {
            this.setTitle(R.string.title_activity_contactenos);
            editText_message.setHint(R.string.contact_message);
        }

        contact_service = new ContactService();
        // The observer is added before the button listener is set, so no request can start without
        // this activity receiving the reply.
        contact_service.addObserver(this);

        button_profile_send_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });
    }

    private void sendMessage() {
        String name = editText_name.getText().toString();
        String email = editText_email.getText().toString();
        String phone = editText_phone.getText().toString();
        String message = editText_message.getText().toString();

        // Checks run in order name, email, message and stop at the first empty one, so with a name
        // but no email the user sees "Completa tu email" and nothing is sent; phone may stay
        // empty.
        if (name.isEmpty()) {
            Util.showShortToast(this, "Completa tu nombre");
        } else if (email.isEmpty()) {
            Util.showShortToast(this, "Completa tu email");
        } else if (message.isEmpty()) {
            Util.showShortToast(this, "Completa tu información");
        } else {
            showLoadingDialog("Enviando mensaje...");
            contact_service.sendMessage(country.getApi(),app.getKey(),app.getDevice(),app.getUser_2(), type_form, name, email, phone, message);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Adds no items to the menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The up arrow in the action bar behaves like the back button.
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void update(Observable observable, Object data) {
        // data is compared with the service's status strings. Success clears every field and
        // closes the screen; error keeps the typed text so the user can resend. Both show the
        // service's own message.
        if (data.equals("send_message_success")) {
            hideLoadingDialog();
            ContactService con = (ContactService)observable;
            showToast(con.getMensaje());
            editText_name.setText("");
            editText_email.setText("");
            editText_phone.setText("");
            editText_message.setText("");
            finish();
        } else if (data.equals("send_message_error")) {
            hideLoadingDialog();
            showToast(((ContactService)observable).getMensaje());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
