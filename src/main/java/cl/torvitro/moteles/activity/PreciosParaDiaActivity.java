package cl.torvitro.moteles.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.adapter.AdapterPreciosPorDia;
import cl.torvitro.moteles.objeto.Motel;

/**
 * Today's rates of a motel (extra "motel": its code): each room with its rates that have not yet
 * ended, their time windows and check-out times, from the per-day prices loaded at start-up.
 */
public class PreciosParaDiaActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_precios_para_dia);

        int code = getIntent().getExtras().getInt("motel");
        Motel motel = app.getMotel(realm, code);
        setTitle(motel.getName());

        ListView lista = findViewById(R.id.listView_precios_por_dia);
        lista.setAdapter(new AdapterPreciosPorDia(this, app.getRoomTypesByMotel(realm, code, 0), app.getPreciosPorDia(realm),
                motel, code, country.getMotelImages(), country));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackPantalla("PricesPerDay", getClass().getSimpleName());
    }
}
