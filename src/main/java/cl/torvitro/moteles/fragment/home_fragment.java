/*
 * Home screen that shows nearby motels both as map markers and as a list, with a segmented control
 * to show the list, the map or both. onActivityCreated opens a Realm, loads motels, room types,
 * cities, offers and prices through the application, wires the views and requests the map
 * asynchronously. onMapReady stores the map, installs the info window handling and asks the host
 * to check location permission. On its first run it calls initScreen, which builds distances,
 * markers, camera bounds and the list adapter. The hashtable of marker to motel code is filled
 * there and read by the info window and its click handler. The Realm is closed in onDestroyView.
 */
package cl.torvitro.moteles.fragment;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.activity.InfoMotelActivity;
import cl.torvitro.moteles.adapter.AdapterMotelesMain;
import cl.torvitro.moteles.aplication.MotelApplication;
import cl.torvitro.moteles.data.local.CountryRepo;
import cl.torvitro.moteles.data.local.RealmCountryRepo;
import cl.torvitro.moteles.data.model.Country;
import cl.torvitro.moteles.dialog.Dialog_calificar;
import cl.torvitro.moteles.dialog.Dialog_info_v2;
import cl.torvitro.moteles.dialog.RegionDialog;
import cl.torvitro.moteles.interfaces.Comunicator;
import cl.torvitro.moteles.objeto.Ciudad;
import cl.torvitro.moteles.objeto.Motel;
import cl.torvitro.moteles.objeto.Offers;
import cl.torvitro.moteles.objeto.Precio;
import cl.torvitro.moteles.objeto.RoomType;
import cl.torvitro.moteles.util.TrackerTool;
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

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class home_fragment extends Fragment implements OnMapReadyCallback {

    private MotelApplication app;
    /**
     * Set in onAttach when the host implements Comunicator; it stays null otherwise, and the list
     * click, the info window click and onMapReady all call through it.
     */
    public Comunicator comunicator;
    private MapFragment mapFragment;
    private GoogleMap map;
    private ListView lista;
    private ArrayList<Motel> moteles;
    private ArrayList<Motel> moteles_cercanos; // moteles cercanos
    private ArrayList<RoomType> roomTypes;
    private ArrayList<Ciudad> ciudades;
    private ArrayList<Offers> promociones;
    private SegmentedGroup radioGroup;
    private ImageButton buttonBanner;
    private TextView anuncio;
    private LinearLayout layoutMapa;
    private LinearLayout layoutLista;
    private LinearLayout layoutBotones;
    private LinearLayout layoutBanner;
    private AdapterMotelesMain adapter;
    private ArrayList<Precio> precios;


    Realm realm;
    /**
     * Maps each marker added in initMotels to its motel code; the info window adapter and the info
     * window click handler read it to find the motel behind a marker.
     */
    HashMap<Marker, Integer> hashtable;
    RegionDialog dialogo = null;
    /**
     * 0 until initMotels has finished, then 1; onMapReady checks it so that the motel and marker
     * set-up runs only once, even though onResume requests the map again.
     */
    int first_time = 0;

    Country country;
    CountryRepo countryRepo;

    protected TrackerTool tracker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savstate) {
		return inflater.inflate(R.layout.home_layout, container, false);
	}

	/**
	 * A host that doesn't implement Comunicator throws ClassCastException, which is caught here,
	 * so attaching still succeeds with a null comunicator.
	 */
	public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            comunicator = (Comunicator) activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.d("home_fragment", "onActivityCreated");

        app = (MotelApplication)getActivity().getApplication();
        // Opened here and closed in onDestroyView; the application getters, initMotels,
        // Util.ordenarMotelesHome and the list adapter all use it.
        realm = Realm.getDefaultInstance();

        countryRepo = new RealmCountryRepo(realm);
        country = countryRepo.getCountry(true, false);

        tracker = new TrackerTool(app);

        moteles = app.getMoteles(realm);
        roomTypes = app.getRoomTypes(realm);
        ciudades = app.getCiudades(realm);
        promociones = app.getOffers(realm);
        precios = app.getPrecios(realm);

        moteles_cercanos = new ArrayList<Motel>();
        hashtable = new HashMap<>();

        lista = (ListView) getView().findViewById(R.id.listView_moteles);
        // The map is a platform MapFragment, so it is found through the activity's platform
        // FragmentManager; getMapAsync later calls onMapReady on this fragment.
        mapFragment = (MapFragment) this.getActivity().getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        radioGroup = (SegmentedGroup) getView().findViewById(R.id.segmented2);
        buttonBanner = (ImageButton) getView().findViewById(R.id.imageButton_banner);
        anuncio = (TextView) getView().findViewById(R.id.textView_anuncio);
        layoutMapa = (LinearLayout) getView().findViewById(R.id.layout_home_mapa);
		layoutLista = (LinearLayout)getView().findViewById(R.id.layout_home_lista);
		layoutBotones = (LinearLayout)getView().findViewById(R.id.layout_home_botones);
		layoutBanner = (LinearLayout)getView().findViewById(R.id.layout_home_banner);

        // The placeholder word "time" in the banner text is replaced with the BookingWait
        // parameter; if reading the parameter throws, 30 is used instead.
        String navi = getResources().getString(R.string.anuncio_banner);
        try {
            navi = navi.replace("time", app.getParameterString("BookingWait"));
        } catch (Exception e) {
            navi = navi.replace("time", "30");
        }
        anuncio.setText(navi);

        radioGroup.setOnCheckedChangeListener(new SegmentedGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // radiobutton1 shows only the list, radiobutton2 only the map and radiobutton3
                // both; setWeight resizes the layouts before the visibility changes.
                switch(checkedId)
                {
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
                    case R.id.radiobutton3:
                        setWeight(3);
                        layoutLista.setVisibility(View.VISIBLE);
                        layoutMapa.setVisibility(View.VISIBLE);

                        break;
                }
            }
        });

        buttonBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.track("General", "Info", "No");
                String navi = getResources().getString(R.string.info_dialog_text);
                navi = navi.replace("time", app.getParameterString("BookingWait"));

                FragmentManager fm = getActivity().getSupportFragmentManager();
                Dialog_info_v2 info = Dialog_info_v2.newInstance(navi);
                info.setCancelable(false);
                info.show(fm, "info");
            }
        });

        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each list item is a Motel; its code opens the info activity with 0, two empty
                // strings and an empty list as the other arguments.
                Motel motel = (Motel) parent.getItemAtPosition(position);
                comunicator.irActivityInfoMotel(InfoMotelActivity.class, motel.getCode(), 0, "","", new ArrayList<>());

            }
        });
        Log.d("home_fragment", "onCreated");
    }

    /**
     * Needs map to be set, so it is only reached from onMapReady through initScreen. It reloads
     * motels and room types from the Realm and clears any earlier markers before adding new ones.
     */
    private void initMotels() {
        Log.d("home_fragment", "initMotels");
        moteles = app.getMoteles(realm);
        roomTypes = app.getRoomTypes(realm);

        map.clear();

        Location l_home = new Location("");
        l_home.setLatitude(app.getLatitud());
        l_home.setLongitude(app.getLongitud());

        Log.e("LISTA1", "ORDENADA...");
        for (Motel m : moteles) {
            Location l_motel = new Location("m");
            l_motel.setLongitude(m.getLongitud());
            l_motel.setLatitude(m.getLatitud());

            m.setDistance(Util.getDistance(l_home, l_motel));
            // Travel time assumes 3.5 minutes per kilometre, converted from metres and cut to an
            // int. For example, 12,000 m gives 42 "mins". 30,000 m gives 105, which is over 60 and
            // becomes 105 / 60 = 1 "hrs" by integer division.
            int proportion = (Double.valueOf(m.getDistance() / 1000 * 3.5)).intValue();
            String name = "mins";

            if (proportion > 60) {
                proportion = proportion/60;
                name = "hrs";
            }

            m.setDuracion(proportion+" "+name);
        }

        // After sorting with the distance comparator, the list is cut by the MaxNearMotels
        // parameter, so markers and the list only cover that subset.
        Collections.sort(moteles, new Util.ComparadorDistanciaMotel());
        moteles = Util.getCantidadMoteles(moteles, app.getParameterString("MaxNearMotels"));

        // Falls back to 5 when the MaxNearZoomMotels parameter can't be read.
        int moteles_zoom = 5;
        try {
            moteles_zoom = app.getParameterInt("MaxNearZoomMotels");
        } catch (Exception e) {
        }

        LatLngBounds.Builder bilder = new LatLngBounds.Builder();

        Log.e("LISTA2", "ORDENADA...");
        // z counts markers in sorted order; only the first moteles_zoom positions go into the
        // bounds. For example, 20 motels with a zoom count of 5 put 20 markers on the map, but the
        // camera frames the first 5.
        int z = 1;
        for (Motel m : moteles) {
            Marker marca = map.addMarker(new MarkerOptions()
                    .position(new LatLng(m.getLatitud(), m.getLongitud()))
                    .title(m.getName())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_map_activo))
            );

            hashtable.put(marca, m.getCode());
            if (z <= moteles_zoom) {
                bilder.include(marca.getPosition());
            }
            z++;
        }

        // The camera move is deferred to the map-loaded callback because newLatLngBounds with
        // padding needs the map view to have been laid out; the padding is 10 pixels.
        try {
            // build() throws IllegalStateException when no position was included. That happens
            // with no motels or a zoom count below 1, and is caught below.
            final LatLngBounds bounds = bilder.build();
            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
                }
            });
        } catch (Exception e) {
            Log.e("ResultActivity","Error Animate Camera");
            Log.e("ResultActivity", e.getMessage());
        }

        Log.e("LISTA3", "ORDENADA...");

        // The list order comes from this call with the current region, while the markers and the
        // bounds above used the distance order.
        moteles = Util.ordenarMotelesHome(realm, moteles, app.getRegion(), 0, 0);

        adapter = new AdapterMotelesMain(app, getActivity(), moteles, roomTypes,
                ciudades, promociones, precios, country.getMotelImages(), country, realm);
        lista.setAdapter(adapter);

        first_time = 1;
    }

    /**
     * Runs the motel set-up and then, if the application flag asks for it, shows the rating
     * dialog. The flag is cleared before the dialog is shown, so a later call does not show it
     * again.
     */
    public void initScreen() {
        Log.d("home_fragment", "initScreen");
        initMotels();

        if (app.isCalificar()) {
            Log.e("Calificar", "SI");
            app.setCalificar(false);
            FragmentManager fm = getActivity().getSupportFragmentManager();
            Dialog_calificar dialog_calificar = Dialog_calificar.newInstance();
            dialog_calificar.setCancelable(false);
            dialog_calificar.show(fm, "tagcalificar");
        } else {
            Log.e("Calificar", "NO");
        }
    }

	/**
	 * Called for every getMapAsync, both from onActivityCreated and from each onResume. The info
	 * window adapter receives the moteles list as it is at this moment; later reassignments of the
	 * field in initMotels don't change the list the adapter holds.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {

        Log.d("home_fragment", "onMapReady");
		map = googleMap;

		map.getUiSettings().setMapToolbarEnabled(false);
        map.setInfoWindowAdapter(new InfoWindowsAdapter(hashtable, moteles));
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // hashtable.get returns the motel code stored when the marker was added in
                // initMotels.
                comunicator.irActivityInfoMotel(InfoMotelActivity.class, hashtable.get(marker), 0,"","",new ArrayList<>());
            }
        });

        // obtener los permisos si no los tiene.
        comunicator.checkLocationPermission();

        if (first_time == 0) {
            initScreen();
        }
	}

	/**
	 * Requires map to be set by onMapReady; setMyLocationEnabled throws SecurityException if
	 * location permission has not been granted.
	 */
	public void enableMyLocation() {
	    map.setMyLocationEnabled(true);
	}
	

	public void disableMyLocation() {
		map.setMyLocationEnabled(false);
	}
	
	/**
	 * One inflated view is reused for every marker. Because getInfoWindow returns null, the map
	 * draws its default frame and places getInfoContents inside it.
	 */
	public class InfoWindowsAdapter implements GoogleMap.InfoWindowAdapter {
        private final View view;
        private final HashMap<Marker, Integer> tabla;
        private final ArrayList<Motel> moteles;

        public InfoWindowsAdapter(HashMap<Marker, Integer> tabla, ArrayList<Motel> moteles) {
            view = getActivity().getLayoutInflater().inflate(R.layout.info_window, null);
            this.tabla = tabla;
            this.moteles = moteles;
        }
        @Override
        public View getInfoContents(Marker marker) {
			// Looks the motel up by the code stored for this marker in the adapter's own list, and
			// the city by the motel's locality in ciudades.
			Motel motel = Util.getMotel(tabla.get(marker), moteles);
			((TextView) view.findViewById(R.id.info_nombre_motel)).setText(motel.getName());

			String ciname = Util.getCiudad(ciudades, motel.getLocality()).getName();
			((TextView) view.findViewById(R.id.info_direccion_motels)).setText(motel.getAddress()+", "+ciname);
			TextView distancia = (TextView) view.findViewById(R.id.textView_map_distancia);

			Float dis = motel.getDistance();

			// Distances are in metres: above 1000 they show in kilometres with one decimal, e.g.
			// 2500 becomes "2.5 kms"; otherwise metres, e.g. 850 gives "850.0 mts". String.format
			// uses the default locale, so the decimal separator may be a comma.
			if (dis > 1000) {
				distancia.setText(String.format("%.1f", dis / 1000)+" kms");
			} else {
				distancia.setText(String.format("%.1f", dis)+" mts");
			}

			((TextView) view.findViewById(R.id.textView_map_tiempo)).setText(motel.getDuracion());

            return view;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }
    }

	/**
	 * Weights per mode: 1 gives the list 16 and the buttons 92, 2 gives the map 16 and the buttons
	 * 92, and 3 gives the list 55, the map 65 and the buttons 95. Any other value changes nothing,
	 * and the banner parameters are read but never modified.
	 */
	public void setWeight(int iLayout)
	{
		LinearLayout.LayoutParams parmsmapa = (LinearLayout.LayoutParams) layoutLista.getLayoutParams();
		LinearLayout.LayoutParams parmsmapa0 = (LinearLayout.LayoutParams) layoutMapa.getLayoutParams();
		LinearLayout.LayoutParams parmsmapa1 = (LinearLayout.LayoutParams) layoutBanner.getLayoutParams();
		LinearLayout.LayoutParams parmsmapa2 = (LinearLayout.LayoutParams) layoutBotones.getLayoutParams();
		switch(iLayout)
		{
			case 1:			
				parmsmapa.weight = 16;	
				parmsmapa2.weight = 92;
				layoutLista.setLayoutParams(parmsmapa);
				layoutBotones.setLayoutParams(parmsmapa2);
				break;
			case 2:
				parmsmapa0.weight = 16;
				parmsmapa2.weight = 92;
				layoutMapa.setLayoutParams(parmsmapa0);
				layoutBotones.setLayoutParams(parmsmapa2);
				break;
			case 3:
				parmsmapa.weight = 55;
				parmsmapa0.weight = 65;
				parmsmapa2.weight = 95;
				layoutMapa.setLayoutParams(parmsmapa0);
				layoutBotones.setLayoutParams(parmsmapa2);
				layoutLista.setLayoutParams(parmsmapa);
				break;
		}
	}

    @Override
    public void onResume() {
        super.onResume();
        // Requesting the map again makes onMapReady reinstall the info window adapter and click
        // listener; first_time keeps it from rebuilding the markers.
        mapFragment.getMapAsync(this);
        String navi = getResources().getString(R.string.anuncio_banner);
        navi = navi.replace("time", app.getParameterString("BookingWait"));
        anuncio.setText(navi);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the Realm from onActivityCreated; if the view is recreated, onActivityCreated
        // opens a new one.
        if (realm != null) {
            realm.close();
        }
    }
}
