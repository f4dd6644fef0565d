/*
 * Lists the regions of one country and lets the user pick one. newInstance stores the region list,
 * the code of the currently picked region and a rebuilt copy of the country in the arguments.
 * onCreateDialog reads them back, shows the country name and fills the list through
 * AdapterRegiones, which also receives the picked code. Tapping a row dismisses the dialog and
 * passes the matching Region to the host activity, which must implement
 * onRegionOnlyDialogListener.
 */
package cl.torvitro.moteles.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.adapter.AdapterRegiones;
import cl.torvitro.moteles.data.model.Country;
import cl.torvitro.moteles.objeto.Region;

import java.util.ArrayList;

import org.parceler.Parcels;

public class RegionOnlyDialog extends DialogFragment  {

    public ListView regiones;
    public ArrayList<Region> arrayRegiones;
    public AdapterRegiones adapterRegiones;
    private Region region;
    /**
     * Code of the region passed to newInstance; 0 when the argument is absent.
     */
    public int regionPicked;
    public Typeface fontHelveticaBD;

    public interface onRegionOnlyDialogListener{
        void onRegionOnlyDialogSuccess(Region region);
    }

    private onRegionOnlyDialogListener mListener;

    /**
     * region must be non-null because its code is read here. The country is copied field by field
     * into a new Country whose last constructor argument is true, and that copy is what gets
     * wrapped.
     */
    public static final RegionOnlyDialog newInstance(ArrayList<Region> arrayRegiones, Country country, Region region){
        RegionOnlyDialog f = new RegionOnlyDialog();
        Bundle bdl = new Bundle(2);
        bdl.putSerializable("regiones",arrayRegiones);
        bdl.putInt("regionPicked",region.getCode());
        Log.e("SAPE",country.getName());
        bdl.putParcelable("country", Parcels.wrap(new Country(country.getCode(),country.getName(),country.getApi(),country.getAccountApi(),country.getMotelImages(),country.getServicesImages(),true)));
        f.setArguments(bdl);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof onRegionOnlyDialogListener) {
            // Left null for hosts that don't implement the interface.
            mListener = (onRegionOnlyDialogListener) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Makes the same assignment only below API 23; on newer levels the Context overload sets
        // the listener.
        if (Build.VERSION.SDK_INT < 23) {
            if (activity instanceof onRegionOnlyDialogListener) {
                mListener = (onRegionOnlyDialogListener) activity;
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.MyDialogThemev2);

        fontHelveticaBD =  ResourcesCompat.getFont(getActivity(), R.font.helvetica_neueltstd_bd);
        // Unchecked cast that relies on newInstance having stored an ArrayList<Region> under
        // "regiones".
        arrayRegiones = (ArrayList<Region>) getArguments().getSerializable("regiones");
        Country country = Parcels.unwrap(getArguments().getParcelable("country"));
        regionPicked = getArguments().getInt("regionPicked",0);
        Log.e("REGION PICKED",":"+regionPicked);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_select_region, null);
        TextView textViewRegion = view.findViewById(R.id.textViewRegion);
        TextView textViewCountry = view.findViewById(R.id.textViewCountry);
        textViewRegion.setTypeface(fontHelveticaBD);
        textViewCountry.setTypeface(fontHelveticaBD);
        textViewCountry.setText(country.getName());
        regiones = view.findViewById(R.id.listaRegiones);
        // Receives the same list the click handler indexes, plus the picked code.
        adapterRegiones = new AdapterRegiones(getActivity(), arrayRegiones,regionPicked);
        regiones.setAdapter(adapterRegiones);
        regiones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into arrayRegiones because the adapter was built from
                // that same list.
                region = arrayRegiones.get(position);
                // The dialog is dismissed before the host is told, so the host sees the dialog
                // already closing.
                dismiss();
                mListener.onRegionOnlyDialogSuccess(region);
            }
        });

        builder.setCancelable(true);
        builder.setView(view);
        // Back dismisses the fragment explicitly; returning false leaves the key unconsumed, so
        // the dialog's own back handling still runs.
        builder.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
            }
            return false;
        });

        return builder.create();
    }
}
