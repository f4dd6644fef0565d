/*
 * Lets the user pick a region of a country. newInstance stores the region list and a
 * Parceler-wrapped copy of the country as arguments. onCreateDialog shows the country name above a
 * ListView of regions. Tapping a region stores it, dismisses the dialog, and passes it to the
 * host's onRegionDialogListener. No cancel button is provided, and the builder is non-cancelable.
 */
package cl.torvitro.moteles.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.adapter.AdapterRegiones;
import cl.torvitro.moteles.data.model.Country;
import cl.torvitro.moteles.objeto.Ciudad;
import cl.torvitro.moteles.objeto.Region;

import java.util.ArrayList;

import org.parceler.Parcels;

public class RegionDialog extends DialogFragment {

    /**
     * Assigned in onAttach only when the host implements onRegionDialogListener; the item click
     * handler calls it directly.
     */
    private onRegionDialogListener mListener;
    /**
     * Holds the last tapped region; it is written right before the listener call.
     */
    private Region region;
    public ListView regiones;
    public Typeface fontHelveticaBD;
    public AdapterRegiones adapterRegiones;
    /**
     * Filled from the arguments in onCreateDialog; the click handler reads from it by position.
     */
    public ArrayList<Region> arrayRegiones;
    public ArrayList<Ciudad> arrayCiudades;

    public interface onRegionDialogListener {
        void onRegionDialogSuccess(Region region);
    }

    /**
     * Regions go in as a Serializable list; the country goes in as a Parceler wrapper, so the two
     * are read back with different calls.
     */
    public static final RegionDialog newInstance(ArrayList<Region> regiones, Country country) {
        RegionDialog f = new RegionDialog();
        Bundle bdl = new Bundle(2);

        bdl.putSerializable("regiones", regiones);

        Log.e("SAPE", country.getName());

        // Builds a new Country from the given one's code, name, API, account API and image fields,
        // passing true as the last constructor argument, and passes this copy on instead of the
        // original.
        Country countryp = new Country(country.getCode(),
                country.getName(),
                country.getApi(),
                country.getAccountApi(),
                country.getMotelImages(),
                country.getServicesImages(),
                true);
        // wrap the object on its parcel type
        Parcelable
        wrappedCountry = Parcels.wrap(countryp);

        // The "country" key must match the getParcelable call in onCreateDialog.
        bdl.putParcelable("country", wrappedCountry);

        f.setArguments(bdl);

        return f;
    }

    /**
     * The transaction is committed directly; IllegalStateException from a commit after state save
     * is logged, and the dialog does not appear.
     */
    public void show(FragmentManager manager, String tag) {
        try {

            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } catch (IllegalStateException e) {

            Log.d("Error Dialog en Vacio", "Exception", e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof onRegionDialogListener) {
            mListener = (onRegionDialogListener) context;
        }
    }


    /**
     * Only below API 23 does this overload assign the listener from the Activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (Build.VERSION.SDK_INT < 23) {

            if (activity instanceof onRegionDialogListener){

                mListener = (onRegionDialogListener) activity;

            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder dialogLines = new AlertDialog.Builder(getActivity(),R.style.MyDialogThemev2);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        fontHelveticaBD = ResourcesCompat.getFont(getActivity(), R.font.helvetica_neueltstd_bd);
        // The list must be set before the adapter and the click handler below use it.
        arrayRegiones = (ArrayList<Region>) getArguments().getSerializable("regiones");

        // Parcels.unwrap turns the wrapper back into the copied Country built in newInstance.
        final Country country = Parcels.unwrap(getArguments().getParcelable("country"));

        View customView = inflater.inflate(R.layout.dialog_select_region, null);
        dialogLines.setView(customView);

        TextView textoRegion = (TextView) customView.findViewById(R.id.textViewRegion);
        TextView textoPais = (TextView) customView.findViewById(R.id.textViewCountry);
        textoRegion.setTypeface(fontHelveticaBD);
        textoPais.setTypeface(fontHelveticaBD);
        // The header text is the country name taken from that copy.
        textoPais.setText(country.getName());

        regiones = (ListView) customView.findViewById(R.id.listaRegiones);

        // The adapter and the click handler share arrayRegiones, so list position i maps to
        // arrayRegiones.get(i).
        adapterRegiones = new AdapterRegiones(getActivity(), arrayRegiones, 0);
        regiones.setAdapter(adapterRegiones);
        regiones.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {

                region = arrayRegiones.get(index);

                // The dialog is dismissed before the listener is notified of the chosen region.
                dismiss();
                mListener.onRegionDialogSuccess(region);
            }
        });

        // No button closes this dialog, so choosing a region is the only exit the builder itself
        // provides.
        dialogLines.setCancelable(false);

        return dialogLines.create();
    }

}
