/*
 * Draws the route from the user's stored location to the motel chosen in preferences, and offers
 * calling or messaging from the menu. The map arrives asynchronously: onMapReady stores it,
 * installs the info-window adapter and starts Direccion_service. A "direccion" notification then
 * draws a red polyline, both markers and a camera fit, while "error" shows a retry snackbar. The
 * hashtable tags each marker 0 for the user or 1 for the motel, and InfoWindowsAdapter reads that
 * tag, the motel and the service's duration to fill the balloon.
 */
package cl.torvitro.moteles.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.aplication.MotelApplication;
import cl.torvitro.moteles.database.DBFavoritos;
import cl.torvitro.moteles.dialog.Dialog_llamar_v2;
import cl.torvitro.moteles.objeto.Ciudad;
import cl.torvitro.moteles.objeto.Motel;
import cl.torvitro.moteles.service.rest.Direccion_service;
import cl.torvitro.moteles.util.Util;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class ComoLlegarActivity extends BaseActivity implements OnMapReadyCallback, Dialog_llamar_v2.dialogLlamarListener, Observer {

    private GoogleMap map;
    private MapFragment mapFragment;
    private RelativeLayout relative_layout_container;
    private Direccion_service service;
    private Motel motel;
    private ArrayList<Ciudad> ciudades;
    /**
     * Maps each marker to its kind: 0 for the user's position and 1 for the motel. It is filled in
     * update and read by the info window adapter.
     */
    private HashMap<Marker, Integer> hashtable;
    private DBFavoritos dbFavoritos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_como_llegar);

        app=(MotelApplication)getApplication();
        // The cities are kept so the info window can name the motel's locality.
        ciudades= app.getCiudades(realm);

        // Motel code stored in preferences, or 0 if absent.
        int code=prefs.getInt("code",0);
        motel = app.getMotel(realm, code);
        hashtable = new HashMap<>();

        relative_layout_container=findViewById(R.id.relative_layout_container);
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // The route request starts only from onMapReady, because update draws on map, which is
        // null until then.
        mapFragment.getMapAsync(this);

        setTitle(motel.getName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_info_motel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        else if(id==R.id.action_call){
            FragmentManager fm = getSupportFragmentManager();
            // The dialog shows the motel's phone, and accepting it leads to onDialogLlamarAceptar.
            Dialog_llamar_v2 dialog_llamar = Dialog_llamar_v2.newInstance(motel.getPhone(), motel.getName());
            dialog_llamar.show(fm,"tagLlamar");
            return true;
        }
        else if(id==R.id.action_whatsapp){
            try {
                // Opens the WhatsApp send link with the phone taken from the app parameter
                // "WhatsappPhone". If starting it throws, the exception goes to Crashlytics and a
                // toast explains.
                Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone="+app.getParameterString("WhatsappPhone")));
                startActivity(sendIntent);
            }catch (Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
                Toast.makeText(this,"No tienes instalado Whatsapp para esta acción",Toast.LENGTH_LONG).show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map=googleMap;
        map.getUiSettings().setMapToolbarEnabled(false);
        // The adapter holds this same map instance, so the markers added later in update are
        // visible to it.
        map.setInfoWindowAdapter(new InfoWindowsAdapter(hashtable));

        loadRoute();
    }

    /**
     * Each call, retries included, creates a new service and observer, and the info window later
     * reads the duration from the latest one.
     */
    private void loadRoute(){
        tracker.track("HowToGo","API","RemoteCall","DirectionsAPI");
        service = new Direccion_service();
        service.addObserver(this);
        service.runService(this,new LatLng(app.getLatitud(),app.getLongitud()),new LatLng(motel.getLatitud(),motel.getLongitud()));
    }

    private void showError(String error){
        // The indefinite snackbar stays until the user taps retry, which calls loadRoute again.
        Snackbar.make(relative_layout_container, error, Snackbar.LENGTH_INDEFINITE).setActionTextColor(ContextCompat.getColor(this, R.color.primaryColor)).setAction(getString(R.string.retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRoute();
            }
        }).show();
    }

    @Override
    public void update(Observable observable, Object o) {
        // Notifications other than "direccion" and "error" are ignored.
        String k=(String)o;
        if(k.equals("direccion")) {
            ArrayList<LatLng> puntos = ((Direccion_service) observable).getListGeopoints();
            PolylineOptions opciones = new PolylineOptions();
            opciones.width(8).color(Color.RED);
            // The points are added in list order to form a single polyline.
            for (int i = 0; i < puntos.size(); i++) {
                opciones.add(puntos.get(i));
            }

            map.addPolyline(opciones);

            // The markers are created only after a route arrives, so a failed request leaves the
            // map without them.
            final Marker marker = map.addMarker(new MarkerOptions().position(new LatLng(motel.getLatitud(), motel.getLongitud())).title(motel.getName()).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_map_activo)));
            final Marker origen = map.addMarker(new MarkerOptions().position(new LatLng(app.getLatitud(), app.getLongitud())).title("Mi ubicación").icon(BitmapDescriptorFactory.fromResource(R.drawable.user_location)));
            hashtable.put(marker, 1);
            hashtable.put(origen, 0);

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            // The bounds include only the two marker positions; the route points are not added.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(marker.getPosition());
            builder.include(origen.getPosition());
            LatLngBounds bounds = builder.build();
            // For example, a 1080 by 2340 screen gives a padding of 108 pixels.
            int padding = (int) (Math.min(width, height) * 0.10); // offset from edges of the map 10% of screen

            // The bounds update needs a laid-out map, so the camera fit waits until the map has
            // finished loading.
            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding), new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            // Both outcomes open the user's info window, so it appears even if the
                            // animation is interrupted.
                            origen.showInfoWindow();
                        }

                        @Override
                        public void onCancel() {
                            origen.showInfoWindow();
                        }
                    });
                }
            });
        }else if(k.equals("error")){
            showError("No se logró obtener la ruta hacia el motel");
        }
    }

    @Override
    public void onDialogLlamarAceptar(String telefono) {
        // The trimmed number gets a "tel:" prefix, and ACTION_CALL places the call directly rather
        // than opening the dialer.
        String telefono_tel="tel:"+ telefono.trim();
        tracker.track("HowToGo","Motel","Call",motel.getName());
        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(telefono_tel)));
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackPantalla("HowToGo",this.getClass().getSimpleName());
        trackPantallaMeta("HowToGo",this.getClass().getSimpleName());
    }

    /**
     * An inner class, so it can read the activity's motel, cities and current route service.
     */
    public class InfoWindowsAdapter implements GoogleMap.InfoWindowAdapter {
        private final View view;
        private HashMap<Marker, Integer> tabla;

        public InfoWindowsAdapter(HashMap<Marker, Integer> tabla) {
            // One view is inflated once and refilled for every marker that opens its window.
            view = getLayoutInflater().inflate(R.layout.info_window, null);
            this.tabla=tabla;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null makes the map keep its default frame and ask getInfoContents for the
            // inner content.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            LinearLayout parametros= (LinearLayout) view.findViewById(R.id.layout_parametros_infowindow);
            final TextView direccion = (TextView) view.findViewById(R.id.info_direccion_motels);
            TextView nombre = (TextView) view.findViewById(R.id.info_nombre_motel);
            TextView distancia=(TextView) view.findViewById(R.id.textView_map_distancia);
            TextView tiempo=(TextView) view.findViewById(R.id.textView_map_tiempo);

            // Tag 0 is the user's marker, which shows only the name and hides the address and the
            // distance and time row.
            int valor=tabla.get(marker);
            if(valor==0){
                nombre.setText("Mi ubicación");
                parametros.setVisibility(View.GONE);
                direccion.setVisibility(View.GONE);
            }
            else {
                parametros.setVisibility(View.VISIBLE);
                direccion.setVisibility(View.VISIBLE);

                nombre.setText(motel.getName());
                // The locality code is resolved to a city name through the cities loaded in
                // onCreate.
                String c= Util.getCiudad(ciudades, motel.getLocality()).getName();

                direccion.setText(motel.getAddress()+", "+ c);
                Float d= motel.getDistance();
                // Above 1000 metres the value is shown in kilometres, so 2500 becomes 2.5 with the
                // default locale's separator plus " kms". If formatting throws, including a null
                // distance failing to unbox, the catch leaves the field blank.
                try {
                    if(d>1000)
                        distancia.setText(String.format("%.1f",(d/1000))+" kms");
                    else
                        distancia.setText(String.format("%.1f",d)+" mts");
                }catch (Exception e){
                    distancia.setText("");
                }
                // The travel time is the duration text from the route service.
                tiempo.setText(service.getDuracion());
            }

            return view;
        }
    }
}
