/*
 * Shows a set of motels, picked from the application by the "searchBy" extra, as a distance-sorted
 * list and as map markers, with a segmented control switching between the two views. Each time the
 * map becomes ready, onMapReady wires the marker info windows and clicks and then calls
 * initScreen, which computes each motel's distance and drive time, redraws every marker, frames
 * the camera and rebuilds the list adapter. The marker-to-motel-code map in hashtable is shared by
 * initScreen, the info-window adapter and the info-window click handler. Picking a motel from the
 * list or a marker opens InfoMotelActivity and also stores the motel code in preferences.
 */
package cl.torvitro.moteles.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.adapter.AdapterMotelesMain;
import cl.torvitro.moteles.aplication.MotelApplication;
import cl.torvitro.moteles.objeto.Ciudad;
import cl.torvitro.moteles.objeto.Motel;
import cl.torvitro.moteles.objeto.Offers;
import cl.torvitro.moteles.objeto.Precio;
import cl.torvitro.moteles.objeto.RoomType;
import cl.torvitro.moteles.util.BaseActivityPermissionsDispatcher;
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

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Needs the map before anything is drawn, because initScreen reads the map field and only runs
 * from onMapReady.
 */
public class MotelesResultActivity extends BaseActivity implements OnMapReadyCallback {
	private ArrayList<Ciudad> ciudades;
	private ArrayList<Motel> moteles;
	private ArrayList<Motel> moteles_cercanos;
	private ListView lista;
	private SegmentedGroup radioGroup;
	private LinearLayout layoutLista;
	private LinearLayout layoutMapa;
	private LinearLayout layoutBotones;
	private LinearLayout layoutBanner;
	private MapFragment mapFragment;
	private GoogleMap map;
	String tipo;
	/**
	 * Maps each marker drawn by initScreen to its motel code; it is cleared and refilled on every
	 * redraw.
	 */
	HashMap<Marker, Integer> hashtable;
	String searchBy;
	int filtro_code = 0;
	String filtro;
	private ArrayList<RoomType> roomTypes;
	private ArrayList<Precio> precios;

	private ArrayList<Offers> promociones;
	private TextView anuncio;
	private ImageButton buttonBanner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_layout_v2);
		// After recreation the values come from the saved bundle; on first launch the intent must
		// carry extras, since getExtras() is dereferenced directly.
		if (savedInstanceState != null) {
			Log.e("RECOVERING", "SAVED INSTANCE");
			tipo = savedInstanceState.getString("tipo", "");
			searchBy = savedInstanceState.getString("searchBy", "");
			filtro = savedInstanceState.getString("filtro", "");
		} else {
			tipo = getIntent().getExtras().getString("tipo", "");
			searchBy = getIntent().getExtras().getString("searchBy", "");
			filtro = getIntent().getExtras().getString("filtro", "");

		}
		setTitle(tipo);

		app = ((MotelApplication) this.getApplication());

		moteles = new ArrayList<>();
		ArrayList<Motel> moteles_mix = new ArrayList<>();

		// A null searchBy leaves the motel list empty and becomes "", so the screen shows no
		// markers and no rows.
		if (searchBy != null) {
			if (searchBy.equals("motelHasSuite")) {

				moteles = app.getMotelesByIsSuite(realm);
			} else if (searchBy.equals("promociones")) {

				moteles = app.getMotelesByPromociones(realm);
			} else {
				moteles = app.getMoteles_filtro();
			}
		} else {
			searchBy = "";
		}

		Log.e("getMoteles_filtro", ":" + moteles.size());
		roomTypes = app.getRoomTypes(realm);
		ciudades = app.getCiudades(realm);
		precios = app.getPrecios(realm);

		promociones = app.getOffers(realm);

		moteles_cercanos = new ArrayList<>();
		hashtable = new HashMap<Marker, Integer>();
		lista = (ListView) findViewById(R.id.listView_moteles);

		mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
		// The callback reaches onMapReady, which builds the whole screen.
		mapFragment.getMapAsync(this);

		radioGroup = (SegmentedGroup) findViewById(R.id.segmented2);

		layoutMapa = (LinearLayout) findViewById(R.id.layout_home_mapa);
		layoutLista = (LinearLayout) findViewById(R.id.layout_home_lista);
		layoutBotones = (LinearLayout) findViewById(R.id.layout_home_botones);

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radiobutton1:
					setWeight(1);
					layoutMapa.setVisibility(View.GONE);
					layoutLista.setVisibility(View.VISIBLE);
					break;
				case R.id.radiobutton2:
					setWeight(2);
					layoutLista.setVisibility(View.GONE);
					layoutMapa.setVisibility(View.VISIBLE);
					break;
				}

			}
		});

		// The row object is a Motel; its code goes both in the intent and in the shared "code"
		// preference.
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View selectedItemView, int position, long id) {

				Motel motel = (Motel) parent.getItemAtPosition(position);

				tracker.track("Motel", "Motel", "View", motel.getName());

				Intent i = new Intent(MotelesResultActivity.this, InfoMotelActivity.class);
				i.putExtra("code", motel.getCode());
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("code", motel.getCode());
				editor.apply();
				startActivity(i);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			super.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// *********************** PANTALLA INICIAL*********************** //

	public void initScreen() {
		AdapterMotelesMain adapter;
		// The user's position comes from the coordinates held by the application, not from the
		// map's my-location layer.
		Location ubicacionActual = new Location("");
		ubicacionActual.setLatitude(app.getLatitud());
		ubicacionActual.setLongitude(app.getLongitud());
		// The distance and duration writes on each motel are grouped in one Realm transaction,
		// committed after the loop.
		realm.beginTransaction();

		for (Motel motel : moteles) {
			Location ubicacion = new Location("m");

			ubicacion.setLongitude(motel.getLongitud());
			ubicacion.setLatitude(motel.getLatitud());
			motel.setDistance(Util.getDistance(ubicacionActual, ubicacion));
			// Minutes are estimated as 3.5 per kilometre. For example 10,000 m gives 35 mins,
			// while 30,000 m gives 105, which is over 60 and becomes 105 / 60 = 1 hrs by integer
			// division.
			int tiempo = Double.valueOf(motel.getDistance() / 1000 * 3.5).intValue();
			String texto = "mins";
			if (tiempo > 60) {
				tiempo = tiempo / 60;
				texto = "hrs";
			}
			motel.setDuracion(tiempo + " " + texto);
		}

		realm.commitTransaction();

		// Sorting nearest first matters here, because the bounds loop below includes only the
		// first entries.
		Collections.sort(moteles, new Util.ComparadorDistanciaMotel());

		// Defaults to 10 when the "MaxNearZoomMotels" parameter lookup throws.
		int number_max_zoom_motels = 10;
		try {
			number_max_zoom_motels = app.getParameterInt("MaxNearZoomMotels");
		} catch (Exception e) {
		}

		final LatLngBounds.Builder builder = new LatLngBounds.Builder();

		// initScreen can run more than once, from onCreate's and onResume's getMapAsync calls, so
		// old markers and their codes are removed first to avoid duplicates.
		map.clear();
		hashtable.clear();

		int contador = 1;

		for (Motel motel : moteles) {

			Marker marker = map
					.addMarker(new MarkerOptions().position(new LatLng(motel.getLatitud(), motel.getLongitud()))
							.title(motel.getName()).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_map_activo)));

			hashtable.put(marker, motel.getCode());

			// Only the nearest N motels shape the camera bounds, so distant motels still get
			// markers without zooming the map far out.
			if (contador <= number_max_zoom_motels) {
				Log.d("Builder", "Add motel");
				builder.include(marker.getPosition());
			}
			contador++;
		}

		final LatLngBounds bounds;

		// The bounds are built only when at least one motel exists, and they also include the
		// user's position so both stay in view.
		if (moteles.size() > 0) {
			builder.include(new LatLng(app.getLatitud(), app.getLongitud()));
			bounds = builder.build();
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int ancho = size.x;
			int alto = size.y;
			// The padding is 10% of the shorter screen side. For example, a 1080×1920 screen gives
			// 108 px.
			final int padding = (int) (Math.min(ancho, alto) * 0.1);

			try {
				// The camera is moved only once the map has loaded, inside the load callback.
				map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
					@Override
					public void onMapLoaded() {
						map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));

					}
				});
			} catch (Exception ex) {
				Log.e("ResultActivity", "Error Animate Camera");
				Log.e("ResultActivity", ex.getMessage());
			}
		}

		// After this call the field points at the list returned by ordenarMotelesHome, and that
		// list is what the adapter shows.
		moteles = Util.ordenarMotelesHome(realm, moteles, app.getRegion(), 1, 0);

		adapter = new AdapterMotelesMain(app, this, moteles, roomTypes, ciudades, promociones, precios, country.getMotelImages(), country, realm);
		lista.setAdapter(adapter);

	}

	@Override
	public void onMapReady(GoogleMap map) {
		this.map = map;
		map.getUiSettings().setMapToolbarEnabled(false);
		// The adapter gets the same hashtable instance, so it sees the markers that initScreen
		// adds afterwards.
		this.map.setInfoWindowAdapter(new InfoWindowsAdapter(this.hashtable, this.moteles));
		this.map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {

				Motel motel = app.getMotel(realm, hashtable.get(marker));

				tracker.track("Motel","Motel","View", motel.getName());

				Intent i = new Intent(MotelesResultActivity.this, InfoMotelActivity.class);
				i.putExtra("code", hashtable.get(marker));
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("code", hashtable.get(marker));
				editor.apply();
				startActivity(i);
			}
		});
		// Location permission results come back through onLocationAccept, onLocationDenied or
		// onLocationNeverAskAgain, which toggle the my-location layer.
		BaseActivityPermissionsDispatcher.showLocationWithCheck(this);
		initScreen();

	}

	@Override
	public void onLocationAccept() {
		map.setMyLocationEnabled(true);
	}

	@Override
	public void onLocationDenied() {
		map.setMyLocationEnabled(false);
	}

	@Override
	public void onLocationNeverAskAgain() {
		map.setMyLocationEnabled(false);
	}

	/**
	 * Fills the default info-window frame with the motel's name, address and city, formatted
	 * distance and drive time, reusing one inflated view for every marker.
	 */
	public class InfoWindowsAdapter implements GoogleMap.InfoWindowAdapter {
		private final View view;
		private final HashMap<Marker, Integer> tabla;
		private final ArrayList<Motel> moteles;

		public InfoWindowsAdapter(HashMap<Marker, Integer> tabla, ArrayList<Motel> moteles) {
			this.view = getLayoutInflater().inflate(R.layout.info_window, null);
			this.tabla = tabla;
			this.moteles = moteles;
		}

		@Override
		public android.view.View getInfoContents(Marker marker) {

			// The marker's code is resolved against the motel list given at construction, and the
			// locality against the activity's cities.
			Motel motel = Util.getMotel(tabla.get(marker), moteles);
			TextView nombre = (TextView) view.findViewById(R.id.info_nombre_motel);
			nombre.setText(motel.getName());
			Ciudad ciudad = (Util.getCiudad(ciudades, motel.getLocality()));
			String texto = ciudad.getName();
			TextView direccion = (TextView) view.findViewById(R.id.info_direccion_motels);
			direccion.setText(motel.getAddress() + ", " + texto);

			TextView distancia = (TextView) this.view.findViewById(R.id.textView_map_distancia);
			Float metros = motel.getDistance();
			// Values over 1000 m are shown in kilometres with one decimal. For example, 1500 gives
			// "1.5 kms", while 800 gives "800.0 mts".
			if (metros > 1000) {
				Float kilometros = (metros / 1000);
				String text = String.format("%.1f", kilometros);
				distancia.setText(text + " kms");
			} else {
				String text = String.format("%.1f", metros);
				distancia.setText(text + " mts");
			}

			TextView duracion = (TextView) this.view.findViewById(R.id.textView_map_tiempo);
			duracion.setText(motel.getDuracion());
			return this.view;
		}

		@Override
		public android.view.View getInfoWindow(Marker marker) {
			// Returning null keeps the default window frame, so the map calls getInfoContents for
			// the inner content.
			return null;
		}
	}

	// *********************** DIMENSIONAR TAMAÑO DE LOS 2 LAYOUT CUANDO
	// SELECCIONAN RADIO*********************** //

	public void setWeight(int tipo) {
		LinearLayout.LayoutParams params;
		LinearLayout.LayoutParams paramsMapa;
		LinearLayout.LayoutParams paramsLista;
		paramsMapa = (LinearLayout.LayoutParams) layoutMapa.getLayoutParams();
		paramsLista = (LinearLayout.LayoutParams) layoutLista.getLayoutParams();
		params = (LinearLayout.LayoutParams) layoutBotones.getLayoutParams();

		switch (tipo) {

		// En el caso que seleccionen "LISTA"
		case 1: {

			paramsLista.weight = 16;
			params.weight = 187;
			layoutLista.setLayoutParams(paramsLista);
			layoutBotones.setLayoutParams(params);

			break;
		}

		// En el caso que seleccionen "MAPA"
		case 2: {

			paramsMapa.weight = 16;
			params.weight = 187;
			layoutMapa.setLayoutParams(paramsMapa);
			layoutBotones.setLayoutParams(params);

			break;
		}

		// en el caso que seleccionen "MAPA Y LISTA"
		case 3: {

			paramsMapa.weight = 15;
			paramsLista.weight = 15;
			params.weight = 26;
			layoutMapa.setLayoutParams(paramsMapa);
			layoutBotones.setLayoutParams(params);
			layoutLista.setLayoutParams(paramsLista);
			break;
		}

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Asking for the map again on every resume reruns onMapReady, so distances, markers and
		// the list are rebuilt.
		mapFragment.getMapAsync(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("Destroy: ", (String) this.getTitle());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("tipo", tipo);
		outState.putString("searchBy", searchBy);

		super.onSaveInstanceState(outState);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
