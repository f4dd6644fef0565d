/*
 * Shows a two-country picker that the user cannot leave without tapping one of its rows.
 * newInstance copies the given List into a new ArrayList so any List implementation can be stored
 * as a Serializable argument. onCreateDialog reads it back, and each row tap resolves a Country by
 * code through getCountry, passes it to the host's onCountryDialogListener and dismisses. The
 * listener is captured from the host in onAttach.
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.data.model.Country;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

public class CountryDialog extends DialogFragment {
    private Country country;
    public ArrayList<Country> countryArrayList;
    public Spinner countrySpinner;
    public ArrayAdapter<String> countryAdapter;

    public interface onCountryDialogListener {
        void onCountryDialogSuccess(Country country);
    }

    private onCountryDialogListener mListener;

    public static final CountryDialog newInstance(List<Country> countryList) {
        // Copying accepts any List, and later changes to the caller's list do not reach the stored
        // arguments.
        ArrayList<Country> clonedCountries = new ArrayList<>(countryList);
        CountryDialog dialogMessage = new CountryDialog();
        // Capacity hint for the single "countries" entry.
        Bundle args = new Bundle(1);
        args.putSerializable("countries",clonedCountries);
        dialogMessage.setArguments(args);
        return dialogMessage;
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        // Adds and commits directly; commit() throws IllegalStateException after the host's state
        // is saved, and that is logged, leaving the dialog unshown.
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
        // The listener is set only when the host implements onCountryDialogListener; otherwise it
        // stays null.
        if (context instanceof onCountryDialogListener) {
            mListener = (onCountryDialogListener) context;
        }
    }




    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);


        // Below API 23 (M) the listener is also taken here; the Context overload assigns the same
        // field, so either way the same host ends up as listener.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (activity instanceof onCountryDialogListener) {
                mListener = (onCountryDialogListener) activity;
            }
        }


    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = this.getArguments();
        // Unchecked cast; this relies on arguments set by newInstance, as getArguments() is used
        // without a null check.
        countryArrayList = (ArrayList<Country>) args.getSerializable("countries");

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View countryDialog = inflater.inflate(R.layout.dialog_country, null);

        LinearLayout layout_chile = (LinearLayout) countryDialog.findViewById(R.id.linearLayout_chile);
        LinearLayout layout_colombia = (LinearLayout) countryDialog.findViewById(R.id.linearLayout_colombia);


        layout_chile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Codes are fixed per row: linearLayout_chile selects code 2 and
                // linearLayout_colombia code 1. getCountry yields null when no entry has that
                // code.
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

        // cancelable(false) blocks back and outside touches, with the fragment's own flag, which
        // DialogFragment puts on the dialog. autoDismiss(false) means only the dismiss() calls close
        // it.
        MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .title("Selecciona el país donde te encuentras")
                .customView(countryDialog,true)
                .backgroundColor(ContextCompat.getColor(getContext(),R.color.white))
                .titleColor(ContextCompat.getColor(getContext(), R.color.black))
                .contentColor(ContextCompat.getColor(getContext(),R.color.black))
                .autoDismiss(false)
                .cancelable(false)
                .build();
        setCancelable(false);



        return dialog;
    }

    /**
     * Returns the first entry whose getCode() equals countryId, else null. Example: codes [2, 1]
     * with countryId 1 return the second entry; an empty list returns null.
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
