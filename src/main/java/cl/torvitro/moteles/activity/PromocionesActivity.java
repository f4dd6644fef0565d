/*
 * Shows promotions in fixed tabs backed by PromotionsStateFragmentPagerAdapter. When a promotion
 * dialog asks to view its motel, the activity logs the event and opens InfoMotelActivity for that
 * motel. The Realm opened in onCreate provides the motel list used for lookups and is closed in
 * onDestroy. The "code" value is read from saved state or the intent, and written back when state
 * is saved.
 */
package cl.torvitro.moteles.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.adapter.PromotionsStateFragmentPagerAdapter;
import cl.torvitro.moteles.aplication.MotelApplication;
import cl.torvitro.moteles.dialog.Dialog_promocion;
import cl.torvitro.moteles.objeto.Motel;
import cl.torvitro.moteles.util.TrackerTool;
import cl.torvitro.moteles.util.Util;

import com.google.android.material.tabs.TabLayout;

import io.realm.Realm;

import java.util.ArrayList;

public class PromocionesActivity extends BaseActivity implements Dialog_promocion.dialogVerMotelListener {

    /**
     * Loaded once in onCreate; onDialogVerMotel looks up motels by code in this list.
     */
    ArrayList<Motel> motels;
    public Realm realm;
    /**
     * Stays 0 when neither saved state nor intent extras provide a value.
     */
    public int code = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promociones);
        realm = Realm.getDefaultInstance();
        motels = app.getMoteles(realm);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        app = (MotelApplication) getApplication();

        // Saved state takes priority over the intent. If the intent has no extras, the call throws
        // inside this try, the exception is caught, and code keeps its default.
        try {
            if (savedInstanceState != null) {
                Log.e("RECOVERING", "SAVED INSTANCE");
                code = savedInstanceState.getInt("code");
            }
            else
                code=this.getIntent().getExtras().getInt("code");
        } catch (Exception e) {
            // no code available, keep the default
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);

        PromotionsStateFragmentPagerAdapter pageAdapter = new PromotionsStateFragmentPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pageAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.appbartabs);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackPantalla("Offers", this.getClass().getSimpleName());
        trackPantallaMeta("android_offers", "Offers");
    }

    @Override
    public void onDialogVerMotel(int motel_code, String offer, int offer_code) {

        TrackerTool tracker = new TrackerTool(app);
        // The Google Analytics label is the motel name, "_" and the offer; for example, motel
        // "Sol" with offer "2x1" gives "Sol_2x1".
        tracker.trackGA("Offers", "Offers", "ViewOffer", Util.getMotel(motel_code, motels).getName() + "_" + offer);
        tracker.trackMeta("Offers", "android_offer_" + offer_code, "ViewOffer", "ViewOffer");

        Intent intent = new Intent(PromocionesActivity.this, InfoMotelActivity.class);
        intent.putExtra("code", motel_code);

        // The motel code is also written to shared preferences under "code", where other screens
        // such as ReservasGratisActivity read it back.
        SharedPreferences.Editor editor = getSharedPreferences(getPackageName(), MODE_PRIVATE).edit();
        editor.putInt("code", motel_code);
        editor.apply();

        startActivity(intent);

    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {

        outstate.putInt("code", code);
        super.onSaveInstanceState(outstate);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so this screen shows no menu items.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the Realm this activity opened in onCreate.
        realm.close();
    }
}
