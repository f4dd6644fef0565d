/*
 * Shows a dialog with two linked spinners: one for regions and one for the cities of the chosen
 * region. Both lists and a Parceler-wrapped Country reach the fragment through the arguments
 * bundle built by newInstance, and onCreateDialog reads them back. Picking a region rebuilds the
 * city spinner's adapter from arrayCiudades and that region's code. Picking a city resolves it to
 * a Ciudad object by its displayed name. The positive button hands the current ciudad to the host
 * activity, which must implement onRegionDialogListener to be notified.
 */
package cl.torvitro.moteles.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.data.model.Country;
import cl.torvitro.moteles.objeto.Ciudad;
import cl.torvitro.moteles.objeto.Region;
import cl.torvitro.moteles.util.Util;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import org.parceler.Parcels;

public class RegionDialogBK extends DialogFragment {

    /**
     * Implemented by the host activity; the Ciudad it receives can be null when the city spinner
     * reports no selection.
     */
    public interface onRegionDialogListener{
        void onRegionDialogSuccess(Ciudad ciudad);
    }

    /**
     * Set only in onAttach, and only when the host implements the interface; otherwise it stays
     * null.
     */
    private onRegionDialogListener mListener;

    public ArrayList<Region> arrayRegiones;
    public ArrayList<Ciudad> arrayCiudades;
    public ArrayAdapter<String> adapterRegiones,adapterCiudades;
    public Spinner regiones,ciudades;
    /**
     * Last region picked in the region spinner; its code selects which cities are listed.
     */
    private Region region;
    /**
     * City currently chosen, written by the city spinner's listener and read when the positive
     * button is pressed.
     */
    private Ciudad ciudad;


    /**
     * Public no-argument constructor that the fragment framework uses to recreate the fragment;
     * all inputs arrive through the arguments set in newInstance.
     */
    public RegionDialogBK() {}

    /**
     * Stores the lists under "regiones" and "ciudades" and the wrapped country under "country",
     * the same keys onCreateDialog reads back.
     */
    public static final RegionDialogBK newInstance(ArrayList<Region> arrayRegiones, ArrayList<Ciudad> arrayCiudades, Country country){
        RegionDialogBK f = new RegionDialogBK();
        Bundle bdl = new Bundle(2);
        bdl.putSerializable("regiones",arrayRegiones);
        bdl.putSerializable("ciudades",arrayCiudades);
        bdl.putParcelable("country", Parcels.wrap(country));
        f.setArguments(bdl);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The instanceof check leaves mListener null for hosts that don't implement the interface,
        // instead of failing the cast.
        if (context instanceof onRegionDialogListener) {
            mListener = (onRegionDialogListener) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Makes the same assignment only on API levels below 23; on newer levels the Context
        // overload is the one that sets the listener.
        if (Build.VERSION.SDK_INT < 23) {
            if (activity instanceof onRegionDialogListener) {
                mListener = (onRegionDialogListener) activity;
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Unchecked casts that hold only because newInstance stored exactly these list types under
        // these keys.
        arrayRegiones = (ArrayList<Region>) getArguments().getSerializable("regiones");
        arrayCiudades = (ArrayList<Ciudad>)  getArguments().getSerializable("ciudades");
        Country country = Parcels.unwrap(getArguments().getParcelable("country"));



        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_test, null);

        regiones = view.findViewById(R.id.spinner_region);
        ciudades = view.findViewById(R.id.spinner_ciudad);
        TextView textViewRegion = view.findViewById(R.id.textViewRegion);
        TextView textViewCity = view.findViewById(R.id.textViewCity);
        // When the country's code is 1, the labels read "Ciudad" and "Localidad/Barrio" in place
        // of the layout's own text.
        if(country.getCode() == 1){
            textViewRegion.setText("Ciudad");
            textViewCity.setText("Localidad/Barrio");
        }

        // onItemSelected indexes arrayRegiones by spinner position, so the names from
        // Util.getRegiones must keep the order and length of arrayRegiones.
        adapterRegiones = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, Util.getRegiones(arrayRegiones));
        adapterRegiones.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        regiones.setAdapter(adapterRegiones);
        // A Spinner reports its first selection after layout, so the city spinner is filled with
        // the first region's cities as soon as the dialog appears.
        regiones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                region = arrayRegiones.get(position);
                // Each region change builds a fresh adapter from Util.getCiudades with the
                // region's code, replacing the previous city list; the new adapter makes the city
                // spinner re-run its listener.
                adapterCiudades = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, Util.getCiudades(arrayCiudades,region.getCode()));
                adapterCiudades.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                ciudades.setAdapter(adapterCiudades);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        ciudades.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Looks the city up by the displayed text rather than by position, because the
                // city adapter holds only strings.
                ciudad = Util.getCiudad(arrayCiudades, parent.getItemAtPosition(position).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Clearing the city here means an empty city list leaves ciudad null, and that
                // null is what the positive button reports.
                ciudad = null;
            }
        });

        // cancelable(false) blocks back and outside taps, so the positive button is the only way
        // out, and autoDismiss closes the dialog after it fires.
        return new MaterialDialog.Builder(getContext())
                .title("Seleccione región y ciudad")
                .customView(view, true)
                .backgroundColor(ContextCompat.getColor(getContext(), R.color.white))
                .positiveText(R.string.aceptar)
                .titleColor(ContextCompat.getColor(getContext(), R.color.black))
                .contentColor(ContextCompat.getColor(getContext(), R.color.black))
                .autoDismiss(true)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Reports whatever city is current at the moment of the click.
                        mListener.onRegionDialogSuccess(ciudad);
                    }
                })
                .build();
    }
}
