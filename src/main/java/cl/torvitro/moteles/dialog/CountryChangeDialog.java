/*
 * Lets the user pick one of two countries in a cancelable material dialog and reports the pick to
 * the host. newInstance stores the country list in the arguments. onCreateDialog reads it back and
 * wires two clickable rows; a tap resolves a Country by code through getCountry, hands it to the
 * listener and dismisses. The listener comes from the host in onAttach, so the host must implement
 * onCountryDialogListener.
 */
package cl.torvitro.moteles.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.data.model.Country;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

public class CountryChangeDialog extends DialogFragment {
    private Country country;
    public ArrayList<Country> countryArrayList;
    public Spinner countrySpinner;
    public ArrayAdapter<String> countryAdapter;

    /**
     * Host callback that receives the chosen Country, or null when the list has no entry with the
     * tapped code.
     */
    public interface onCountryDialogListener {
        void onCountryDialogSuccess(Country country);
    }

    private onCountryDialogListener mListener;

    public static final CountryChangeDialog newInstance(ArrayList<Country> countryArrayList) {
        CountryChangeDialog dialogMessage = new CountryChangeDialog();
        Bundle args = new Bundle();
        // ArrayList is Serializable, so the list is stored as is under "countries", the key
        // onCreateDialog reads back.
        args.putSerializable("countries",countryArrayList);
        dialogMessage.setArguments(args);
        return dialogMessage;
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        // commit() throws IllegalStateException once the host has saved its state; that case is
        // only logged, and the dialog is not shown.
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
        if (context instanceof onCountryDialogListener) {
            mListener = (onCountryDialogListener) context;
        }
    }




    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (activity instanceof onCountryDialogListener) {
                mListener = (onCountryDialogListener) activity;
            }
        }


    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = this.getArguments();
        // Unchecked cast back from the arguments; this assumes the dialog was made through
        // newInstance, since getArguments() is used without a null check.
        countryArrayList = (ArrayList<Country>) args.getSerializable("countries");

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View countryDialog = inflater.inflate(R.layout.dialog_country, null);

        LinearLayout layout_chile = (LinearLayout) countryDialog.findViewById(R.id.linearLayout_chile);
        LinearLayout layout_colombia = (LinearLayout) countryDialog.findViewById(R.id.linearLayout_colombia);
        TextView alertTextview = (TextView) countryDialog.findViewById(R.id.textView_alert);


        layout_chile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The row with id linearLayout_chile selects code 2, and the linearLayout_colombia
                // row below selects code 1.
                mListener.onCountryDialogSuccess(getCountry(2));
                dismiss();
            }
        });


        layout_colombia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mListener.onCountryDialogSuccess(getCountry(1));
                dismiss();
            }
        });

        // autoDismiss(false) keeps the dialog open until a row click calls dismiss(), while
        // cancelable(true) still lets back or an outside touch close it without a choice.
        MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .title("Seleccione su país")
                .customView(countryDialog,true)
                .backgroundColor(ContextCompat.getColor(getContext(),R.color.white))
                .titleColor(ContextCompat.getColor(getContext(), R.color.black))
                .contentColor(ContextCompat.getColor(getContext(),R.color.black))
                .autoDismiss(false)
                .cancelable(true)
                .build();



        return dialog;
    }

    /**
     * Linear search that returns the first country whose code equals countryId, or null when
     * nothing matches or the list is empty. Example: codes [1, 2] with countryId 2 return the
     * second element.
     */
    private Country getCountry(int countryId) {
        Country country = null;
        for(Country c : countryArrayList){
            if(c.getCode() == countryId){
                return c;
            }
        }

        return country;
    }


}
