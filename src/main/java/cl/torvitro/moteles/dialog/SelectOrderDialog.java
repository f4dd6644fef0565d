/*
 * Shows five fixed ordering options and marks the one already active with a check icon.
 * newInstance stores the active option number under "picked_order", and onCreateDialog reads it to
 * choose which icon to reveal. Tapping a row dismisses the dialog and reports that row's number, 1
 * to 5, to the host activity through onOrderDialogListener. show is overridden so that a failed
 * fragment commit is logged instead of thrown.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cl.torvitro.moteles.R;

public class SelectOrderDialog extends DialogFragment {

    /**
     * The host receives a number from 1 to 5 matching the tapped row, ordenItem1 through
     * ordenItem5.
     */
    public interface onOrderDialogListener{
        void onOrderDialogSuccess(int picked);
    }

    /**
     * Assigned in onAttach only when the host implements the interface.
     */
    private onOrderDialogListener mListener;

    public Typeface fontHelveticaBD;

    public SelectOrderDialog() {
    }

    /**
     * Despite the parameter's name, the value is the active ordering option, read back from
     * "picked_order" in onCreateDialog.
     */
    public static final SelectOrderDialog newInstance(int regionPicked){
        SelectOrderDialog f = new SelectOrderDialog();
        Bundle bdl = new Bundle(1);
        bdl.putInt("picked_order", regionPicked);
        f.setArguments(bdl);
        return f;
    }

    /**
     * Adds and commits the fragment directly so that an IllegalStateException from the
     * transaction, such as a commit after the host's state was saved, is logged and the dialog
     * simply isn't shown.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } catch (IllegalStateException s) {
            Log.d("Error Dialog en Vacio", "Exception", s);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Left null for hosts that don't implement the interface.
        if (context instanceof onOrderDialogListener) {
            mListener = (onOrderDialogListener) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Makes the same assignment only below API 23; newer levels rely on the Context overload.
        if (Build.VERSION.SDK_INT < 23) {
            if (activity instanceof onOrderDialogListener) {
                mListener = (onOrderDialogListener) activity;
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // 0 when the argument is absent, which matches none of the five options, so no check icon
        // appears.
        int pickedRegion = getArguments().getInt("picked_order",0);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.MyDialogThemev2);
        fontHelveticaBD =  ResourcesCompat.getFont(getActivity(), R.font.helvetica_neueltstd_bd);



        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_home_select_order, null);
        RelativeLayout optionOrder1 = view.findViewById(R.id.ordenItem1);
        RelativeLayout optionOrder2 = view.findViewById(R.id.ordenItem2);
        RelativeLayout optionOrder3 = view.findViewById(R.id.ordenItem3);
        RelativeLayout optionOrder4 = view.findViewById(R.id.ordenItem4);
        RelativeLayout optionOrder5 = view.findViewById(R.id.ordenItem5);

        // Each row dismisses first and then reports its fixed number, so the host gets the choice
        // while the dialog is already closing.
        optionOrder1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismiss();
                mListener.onOrderDialogSuccess(1);
            }
        });
        optionOrder2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismiss();
                mListener.onOrderDialogSuccess(2);
            }
        });
        optionOrder3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismiss();
                mListener.onOrderDialogSuccess(3);
            }
        });
        optionOrder4.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismiss();
                mListener.onOrderDialogSuccess(4);
            }
        });
        optionOrder5.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismiss();
                mListener.onOrderDialogSuccess(5);
            }
        });

        ImageView checkIcon1 = view.findViewById(R.id.icon_check_1);
        ImageView checkIcon2 = view.findViewById(R.id.icon_check_2);
        ImageView checkIcon3 = view.findViewById(R.id.icon_check_3);
        ImageView checkIcon4 = view.findViewById(R.id.icon_check_4);
        ImageView checkIcon5 = view.findViewById(R.id.icon_check_5);

        // Only values 1 to 5 reveal an icon; for example, 3 shows icon_check_3 and the other four
        // stay as the layout defines them.
        if(pickedRegion == 1){
            checkIcon1.setVisibility(View.VISIBLE);
        }else if(pickedRegion == 2){
            checkIcon2.setVisibility(View.VISIBLE);
        }else if(pickedRegion == 3){
            checkIcon3.setVisibility(View.VISIBLE);
        }else if(pickedRegion == 4){
            checkIcon4.setVisibility(View.VISIBLE);
        }else if(pickedRegion == 5){
            checkIcon5.setVisibility(View.VISIBLE);
        }

        // Not cancelable, so an outside tap does nothing and the dialog closes only through a row
        // or the back key below.
        builder.setCancelable(false);
        builder.setView(view);

        // Back dismisses the fragment explicitly, since the dialog is not cancelable; returning
        // false leaves the key event unconsumed.
        builder.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
            }
            return false;
        });

        return builder.create();
    }
}
