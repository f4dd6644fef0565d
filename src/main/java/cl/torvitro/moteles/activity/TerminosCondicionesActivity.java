/*
 * Loads the terms-and-conditions HTML through TerminosCondiciones_service and shows it in a
 * WebView once the service reports "terminos"; any other notification only shows a "no internet"
 * toast. The up arrow closes the screen.
 */
package cl.torvitro.moteles.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Toast;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.aplication.MotelApplication;
import cl.torvitro.moteles.service.rest.TerminosCondiciones_service;

import java.util.Observable;
import java.util.Observer;

public class TerminosCondicionesActivity extends BaseActivity implements Observer {

    private TerminosCondiciones_service service;
    private WebView webview;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terminos_condiciones);

        app = (MotelApplication) getApplication();

        webview = (WebView) findViewById(R.id.webView);
        service = new TerminosCondiciones_service();
        service.addObserver(this);
        // The request starts in onCreate, and its result arrives through update() because this
        // activity was registered as an observer just before.
        service.runService(country.getApi(), app.getKey(), app.getUser_2(), app.getDevice());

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
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void update(Observable observable, Object o) {
        String mensaje = (String) o;
        if (mensaje.equals("terminos")) {
            // JavaScript is turned on before the content loads, so scripts in the returned HTML
            // can run.
            webview.getSettings().setJavaScriptEnabled(true);
            // The HTML comes from service.getweb() as a string, with an empty base URL and empty
            // history URL.
            webview.loadDataWithBaseURL("", service.getweb(), "text/html", "UTF-8", "");
        }else{
            Toast.makeText(TerminosCondicionesActivity.this, "Sin internet",Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        this.trackPantalla("Terms", this.getClass().getSimpleName());
        this.trackPantallaMeta("Terms", this.getClass().getSimpleName());
    }
}
