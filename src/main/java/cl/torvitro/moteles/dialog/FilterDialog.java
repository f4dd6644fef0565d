/*
 * Lets the user pick one filter from a list or clear the current one. newInstance stores the
 * filter list and the currently picked filter as arguments. onCreateDialog shows them in a
 * ListView through AdapterFiltroHome. Tapping a row or the clear button dismisses the dialog and
 * then calls the host's onFilterDialogListener with the chosen name, or with "" for the clear
 * button. Back only dismisses, without notifying the host.
 */
package cl.torvitro.moteles.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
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
import cl.torvitro.moteles.adapter.AdapterFiltroHome;
import cl.torvitro.moteles.objeto.Filtro;

import java.util.ArrayList;

public class FilterDialog extends DialogFragment {

    /**
     * Set in onAttach when the host implements the interface; both click handlers call it.
     */
    private onFilterDialogListener mListener;
    public Typeface fontHelveticaBD;
    public ArrayList<Filtro> arrFiltro;

    public interface onFilterDialogListener {
        void onFilterDialogSuccess(String filter);
    }

    /**
     * The ArrayList is stored as a Serializable, which requires Filtro to be serializable for the
     * bundle to be saved.
     */
    public static final FilterDialog newInstance(ArrayList<Filtro> arr, String filter) {
        FilterDialog f = new FilterDialog();
        Bundle bdl = new Bundle(1);

        bdl.putString("picked_filter", filter);
        bdl.putSerializable("arrFiltro", arr);

        f.setArguments(bdl);

        return f;
    }

    /**
     * commit() throws IllegalStateException after the host's state is saved; the exception is
     * logged and the dialog is skipped.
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
        if (context instanceof onFilterDialogListener) {
            mListener = (onFilterDialogListener) context;
        }
    }


    /**
     * Below API 23, this Activity overload also sets the listener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (Build.VERSION.SDK_INT < 23) {
            if (activity instanceof onFilterDialogListener){
                mListener = (onFilterDialogListener) activity;
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Defaults to "" when no filter was passed, and the adapter receives that same value.
        String filtro = getArguments().getString("picked_filter","");
        // This local list, not the public field of the same name, backs both the adapter and the
        // item click lookup.
        final ArrayList<Filtro> arrFiltro = (ArrayList<Filtro>) getArguments().getSerializable("arrFiltro");

        AlertDialog.Builder dialogLines = new AlertDialog.Builder(getActivity(),R.style.MyDialogThemev2);
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // The font is loaded into the public field each time the dialog is built.
        fontHelveticaBD = ResourcesCompat.getFont(getActivity(), R.font.helvetica_neueltstd_bd);

        View customView = inflater.inflate(R.layout.dialog_home_filter, null);
        dialogLines.setView(customView);

        ListView linearFilterTags = (ListView) customView.findViewById(R.id.linearFilterTags);
        // The clear button reports "" as the chosen filter.
        TextView limpiarfiltro = (TextView) customView.findViewById(R.id.button_limpiar);
        limpiarfiltro.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismiss();
                mListener.onFilterDialogSuccess("");

            }
        });

        // The adapter gets the same list that the click handler indexes, so row position i maps to
        // arrFiltro.get(i).
        AdapterFiltroHome adapterfiltro = new AdapterFiltroHome(getActivity(), arrFiltro, filtro);
        linearFilterTags.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {

                // The dialog is dismissed first; then the tapped row's name is reported, so
                // tapping row 2 sends arrFiltro.get(2).getName().
                dismiss();
                mListener.onFilterDialogSuccess(arrFiltro.get(index).getName());
            }
        });



        linearFilterTags.setAdapter(adapterfiltro);
        dialogLines.setCancelable(false);
        // Back dismisses the fragment without calling the listener; returning false leaves the key
        // event unconsumed.
        dialogLines.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    dismiss();
                }
                return false;
            }
        });

        return dialogLines.create();
    }
}
