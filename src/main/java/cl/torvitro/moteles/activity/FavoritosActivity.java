/*
 * Lists the user's favourite motels and opens the details of one when tapped. Favourite entries
 * read from DBFavoritos are matched against all motels the application holds through
 * Util.getMotel, and the result feeds an AdapterMotelesFavoritos on the list view.
 */
package cl.torvitro.moteles.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.adapter.AdapterMotelesFavoritos;
import cl.torvitro.moteles.aplication.MotelApplication;
import cl.torvitro.moteles.database.DBFavoritos;
import cl.torvitro.moteles.objeto.Motel;
import cl.torvitro.moteles.util.Util;

import java.util.ArrayList;

public class FavoritosActivity extends BaseActivity {

    private DBFavoritos dbFavoritos;
    private ListView lista;
    private ArrayList<Motel> moteles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favoritos);

        app = (MotelApplication) getApplication();

        dbFavoritos = new DBFavoritos(this);
        lista = (ListView) findViewById(R.id.listView_favoritos);

        // The list is built once here, so favourites changed elsewhere appear only when the
        // activity is created again.
        moteles = Util.getMotel(dbFavoritos.obtenerFavoritos(), app.getMoteles(realm));

        AdapterMotelesFavoritos adapter = new AdapterMotelesFavoritos(this, moteles);

        lista.setAdapter(adapter);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Motel motel = (Motel) parent.getItemAtPosition(position);
                Intent intent = new Intent(FavoritosActivity.this, InfoMotelActivity.class);
                intent.putExtra("code",motel.getCode());

                // The code also goes into the shared "code" preference, the value
                // ContactenosActivity reads on creation.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("code", motel.getCode());
                editor.apply();

                startActivity(intent);
                // Finishing removes this list from the back stack, so going back from the motel
                // screen does not return here.
                finish();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed with no action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Logs the screen title when the activity is destroyed; the cast needs the title to be a
        // String.
        String t = (String) this.getTitle();
        Log.d("Destroy: ", t);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each visit reports the "Favorites" screen through both tracking methods of the base
        // activity.
        this.trackPantalla("Favorites", this.getClass().getSimpleName());
        this.trackPantallaMeta("Favorites", this.getClass().getSimpleName());
    }
}
