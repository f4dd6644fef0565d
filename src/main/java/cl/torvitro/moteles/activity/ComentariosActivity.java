/*
 * Lists the reviews of the motel whose code is stored in preferences under "code". onCreate reads
 * that motel through the application object and fills the header with its stored rating and
 * comment count. onResume asks Comment_service for the list each time, and update installs a new
 * adapter and recounts once the service reports "comment".
 */
package cl.torvitro.moteles.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.adapter.AdapterComentarios;
import cl.torvitro.moteles.aplication.MotelApplication;
import cl.torvitro.moteles.objeto.Comment;
import cl.torvitro.moteles.objeto.Motel;
import cl.torvitro.moteles.service.rest.Comment_service;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class ComentariosActivity extends BaseActivity implements Observer {
    private ListView lista;
    private Motel motel;
    private RatingBar rating;
    private TextView comentarios_cantidad;
    private TextView puntuacion;
    private Comment_service service;
    private int code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comentarios);
        // Defaults to 0 when no motel code is stored, and the motel lookup below uses this value.
        code = prefs.getInt("code", 0);

        app = (MotelApplication) getApplication();
        motel = app.getMotel(realm, code);
        lista = (ListView) findViewById(R.id.listView_comentarios);
        puntuacion = (TextView) findViewById(R.id.textView_puntuacion);
        comentarios_cantidad = (TextView) findViewById(R.id.textView_comentarios);
        rating = (RatingBar) findViewById(R.id.ratingBar2);
        // One decimal in the default locale, so a rating of 4.25 rounds half up and shows as 4.3.
        puntuacion.setText("Puntuación " + String.format("%.1f", motel.getRating()));
        // Only exactly 1 takes the singular: 1 gives "1 comentario", while 0 or 5 give the plural.
        comentarios_cantidad.setText(motel.getComments() + ((motel.getComments() != 1) ? " comentarios" : " comentario"));

        rating.setRating((float) motel.getRating());

        // Filled stars take the primary color, and partial and empty stars take light gray.
        LayerDrawable stars = (LayerDrawable) rating.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(getResources().getColor(R.color.primaryColor), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(getResources().getColor(R.color.plomo_claro), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(0).setColorFilter(getResources().getColor(R.color.plomo_claro), PorterDuff.Mode.SRC_ATOP);

        service = new Comment_service();
        service.addObserver(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void update(Observable observable, Object o) {
        super.update(observable, o);
        String k = (String) o;
        // Any other notification shows the download error toast and leaves the current list in
        // place.
        if (k.equals("comment")) {
            ArrayList<Comment> comments = ((Comment_service) observable).getComments();
            // A new adapter is built for each result and replaces the previous list.
            AdapterComentarios adapter_comentarios = new AdapterComentarios(this, comments);
            lista.setAdapter(adapter_comentarios);
            // The header count is replaced by the size of the downloaded list, which can differ
            // from the stored count shown in onCreate.
            comentarios_cantidad.setText(comments.size() + ((comments.size() != 1) ? " comentarios" : " comentario"));
        } else {
            Toast.makeText(this, "Error al descargar los comentarios.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen downloads the comments again.
        service.runService(country.getApi(), motel.getCode(), app.getKey(), app.getUser_2(), app.getDevice());
        trackPantalla("Comments", this.getClass().getSimpleName());
        trackPantallaMeta("Comments", this.getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("Destroy: ", (String) getTitle());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
