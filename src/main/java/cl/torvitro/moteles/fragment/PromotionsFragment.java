/*
 * Loads the current country and the offer list, then shows the offers for the user's region in a
 * RecyclerView, or an empty-state text when none remain. The host activity is kept in a static
 * field set by newInstance. Its realm and its motel code drive both the data reads and the
 * filtering. onActivityCreated opens this fragment's own Realm to read the country, sets up the
 * list and starts Offers_service with this fragment as observer. update then receives the "offers"
 * notification, filters the offers and binds the adapter. The views found in onCreateView must
 * exist before update runs, and the fragment's Realm is closed in onDestroy.
 */
package cl.torvitro.moteles.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.activity.PromocionesActivity;
import cl.torvitro.moteles.adapter.AdapterPromociones;
import cl.torvitro.moteles.aplication.MotelApplication;
import cl.torvitro.moteles.data.local.CountryRepo;
import cl.torvitro.moteles.data.local.RealmCountryRepo;
import cl.torvitro.moteles.data.model.Country;
import cl.torvitro.moteles.dialog.Dialog_promocion;
import cl.torvitro.moteles.objeto.Ciudad;
import cl.torvitro.moteles.objeto.Motel;
import cl.torvitro.moteles.objeto.Offers;
import cl.torvitro.moteles.objeto.RoomType;
import cl.torvitro.moteles.service.rest.Offers_service;
import cl.torvitro.moteles.util.Util;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class PromotionsFragment extends Fragment implements Observer {

    private final String TAG = "PromotionsFragment";
    /**
     * Read from the arguments in onCreate. When true, only offers linked from a room type's offer
     * id are listed; when false, every offer that passes the motel check is listed.
     */
    private boolean active;
    RecyclerView listView;
    /**
     * Static, so it is shared by every instance: each newInstance call replaces it, and all
     * fragments then use the most recently passed activity for its realm, code and fragment
     * manager.
     */
    public static PromocionesActivity parent = null;
    ArrayList<Ciudad> cities;
    ArrayList<Motel> motels;
    ArrayList<RoomType> roomTypes;
    private MotelApplication app;
    TextView textViewEmptyPromotions;

    Country country;
    CountryRepo countryRepo;
    private Realm countryRealm;

    public PromotionsFragment() {
        // Required empty public constructor
    }

    /**
     * The flag goes into the arguments Bundle, so onCreate can read it back even when the
     * framework recreates the fragment through the empty constructor. The activity, by contrast,
     * only lives in the static field.
     */
    public static PromotionsFragment newInstance(boolean active, PromocionesActivity padre) {
        PromotionsFragment fragment = new PromotionsFragment();
        parent = padre;
        Bundle args = new Bundle();
        args.putBoolean("active", active);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // getArguments() is null for a fragment built without arguments, so this line relies on
        // the fragment having been made through newInstance; a Bundle without the key yields
        // false.
        active = getArguments().getBoolean("active", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.content_promociones, container, false);
        listView = rootView.findViewById(R.id.recyclerView_promociones);
        textViewEmptyPromotions = rootView.findViewById(R.id.textView_empty_promotions);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        app = (MotelApplication) getActivity().getApplicationContext();

        // Closes a Realm left from an earlier call before opening another, so a repeated
        // onActivityCreated does not leave an instance open; onDestroy closes the last one.
        if (countryRealm != null) {
            countryRealm.close();
        }
        countryRealm = Realm.getDefaultInstance();
        countryRepo = new RealmCountryRepo(countryRealm);
        country = countryRepo.getCountry(true, false);

        Log.d(TAG, "onActivityCreated");

        listView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL, false));
        listView.setHasFixedSize(true);
        listView.addItemDecoration(new DividerItemDecoration(getActivity(),
                LinearLayoutManager.VERTICAL));
        Offers_service service = new Offers_service();
        // The observer is added before runService starts, so a notification raised during the call
        // still reaches update.
        service.addObserver(this);
        service.runService(parent.realm, country.getApi(),app.getKey(),app.getUser_2(), app.getDevice());

    }

    @Override
    public void update(Observable o, Object arg) {
        Log.e("MOTEL", ":"+parent.code);
        // arg must be a String; any message other than "offers" is ignored and leaves the views as
        // they are.
        if (((String) arg).equals("offers")) {
            Offers_service offers_service = (Offers_service) o;
            ArrayList<Offers> listaPromociones = offers_service.getOffers();
            // These lists come from the activity's realm, not from this fragment's countryRealm,
            // and are handed to the adapter below.
            motels =  app.getMoteles(parent.realm);
            cities = app.getCiudades(parent.realm);
            roomTypes = app.getRoomTypes(parent.realm);

            // preparar los datos para la visualizacion
            ArrayList<Offers> promociones = Util.getOffersByRegion(app.getRegion(), motels, listaPromociones);
            ArrayList<Offers> promociones_temp = new ArrayList<>();

            Log.e("OFFERS",":"+listaPromociones.size());
            Log.e("MOTELS",":"+motels.size());
            Log.e("REGION",app.getRegion().getCode()+" - "+app.getRegion().getName());

            // si son activas incluir solo las activas, sino todas
            if (active){
                // Keeps an offer when some room type with hasOffer set carries an offer id equal
                // to the offer's code. For example, offers 7 and 9 with one room type whose offer
                // id is 7 give just offer 7. The break stops at the first match, and contains()
                // keeps an offer listed only once even if it appears twice in the region list.
                for (Offers promocion : promociones) {
                    for (RoomType room_type : roomTypes) {
                        // A positive code in the host activity also limits the list to offers of
                        // that motel; zero or less means offers of every motel.
                        if (parent.code > 0) {
                            if ((promocion.getMotel() == parent.code) && room_type.isHasOffer()
                                    && (!promociones_temp.contains(promocion))
                                    && promocion.getCode() == room_type.getOfferId())
                            {
                                promociones_temp.add(promocion);
                                break;
                            }
                        } else {
                            if (room_type.isHasOffer() && (!promociones_temp.contains(promocion)) && (promocion.getCode() == room_type.getOfferId())) {
                                promociones_temp.add(promocion);
                                break;
                            }
                        }
                    }
                }
            } else {
                // Here the room type only drives the loop: an offer is kept on the first pass when
                // it belongs to the motel (or whenever the code is zero or less). With an empty
                // room type list, no offer is kept.
                for (Offers promocion : promociones) {
                    for (RoomType room_type : roomTypes) {
                        if (parent.code > 0) {
                            if ((promocion.getMotel() == parent.code)  && (!promociones_temp.contains(promocion)))
                            {
                                promociones_temp.add(promocion);
                                break;
                            }
                        } else {
                            if ((!promociones_temp.contains(promocion))) {
                                promociones_temp.add(promocion);
                                break;
                            }
                        }
                    }
                }
            }

            Log.e("TEMP SIZE",":"+promociones_temp.size());

            // The list and the empty-text view are toggled together, so exactly one of them is
            // visible after each update.
            if (promociones_temp.size() > 0) {
                textViewEmptyPromotions.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                AdapterPromociones adapter = new AdapterPromociones(
                        motels,
                        promociones_temp,
                        roomTypes,
                        cities,
                        country.getMotelImages());
                adapter.setOnClickListener(new AdapterPromociones.OnClickListener() {
                    @Override
                    public void onClick(Offers offer) {
                        // The dialog is shown on the static parent's support fragment manager and
                        // gets the offer's title, description, motel and code.
                        FragmentManager fm = PromotionsFragment.parent.getSupportFragmentManager();
                        Dialog_promocion promocion = Dialog_promocion.newInstance(offer.getTitle(),offer.getDescription(),offer.getMotel(),offer.getCode());
                        promocion.show(fm, "tagPromocion");
                    }
                });
                listView.setAdapter(adapter);
            } else {
                // Reached when filtering leaves nothing, including when the service returned no
                // offers or the region matched none.
                textViewEmptyPromotions.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
    }

    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Closes the Realm opened in onActivityCreated and clears the field, so a later null check
        // skips it.
        if (countryRealm != null) {
            countryRealm.close();
        }
        countryRealm = null;
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }
}
