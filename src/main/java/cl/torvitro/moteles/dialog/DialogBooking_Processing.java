/*
 * Shows a waiting dialog with an optional message and four blocks that fill one by one in a
 * repeating cycle. newInstance stores the optional message in the arguments. onCreateDialog builds
 * the view, applies the message and starts a self-reposting Runnable on handler that advances the
 * shared time counter once per delay. The Runnable keeps rescheduling itself until it is removed,
 * which both the fragment's onDismiss and the dialog's dismiss listener do. show commits the add
 * itself and only logs if the transaction is refused.
 */
package cl.torvitro.moteles.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cl.torvitro.moteles.R;

import com.afollestad.materialdialogs.MaterialDialog;

public class DialogBooking_Processing extends DialogBooking {

    private String textoMsg = "";
    private CountDownTimer countTimer;
    private dialogBookingWait mListener;

    private MaterialDialog materialDialog;

    public interface dialogBookingWait{
    }

    /**
     * handler, runnable and time are shared between onCreateDialog, the Runnable and onDismiss;
     * delay is the step length in milliseconds.
     */
    Handler handler = new Handler();
    Runnable runnable ;
    int delay = 1000;
    /**
     * Animation step, from 0 to 4; starting at 1 makes the first tick fill the first block.
     */
    int time = 1;


    /**
     * Without a message, the text from the layout is left unchanged.
     */
    public static DialogBooking_Processing newInstance() {
        DialogBooking_Processing dialogFragment = new DialogBooking_Processing();
        Bundle args = new Bundle();
        dialogFragment.setArguments(args);
        return dialogFragment;
    }



    public static DialogBooking_Processing newInstance(String textoMsg) {
        DialogBooking_Processing dialogFragment = new DialogBooking_Processing();
        Bundle args = new Bundle();
        args.putString("textoMsg"   , textoMsg);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }


    @Override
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
        if (context instanceof dialogBookingWait) {
            mListener = (dialogBookingWait) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (activity instanceof dialogBookingWait) {
                mListener = (dialogBookingWait) activity;
            }
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stops the self-reposting Runnable; without this it would keep running and changing the
        // views after the dialog closes.
        handler.removeCallbacks(runnable);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // On recreation the dialog is rebuilt from the same arguments and starts a fresh cycle;
        // the saved bundle is only logged.
        if(savedInstanceState != null){
            Log.e("RECOVERING","SAVED INSTANCE");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogThemev2);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialogbooking_processing, null);


        TextView texto      = dialogView.findViewById(R.id.textView_mensaje);
        View  part1 = dialogView.findViewById(R.id.part1);
        View part2 = dialogView.findViewById(R.id.part2);
        View part3 = dialogView.findViewById(R.id.part3);
        View part4 = dialogView.findViewById(R.id.part4);

        // getString returns "" when the key is missing or null, as with the no-argument
        // newInstance, and an empty message keeps the layout's own text.
        if (getArguments() != null) textoMsg = getArguments().getString("textoMsg", "");
        if(!textoMsg.equals("")) texto.setText(textoMsg);

        // The Runnable reposts itself on this field and onDismiss removes from it, so posting and
        // removal use the same handler.
        handler = new Handler();
        // Animates the four progress blocks, one step per delay
        runnable = new Runnable() {
            @Override
            public void run() {

                // Trace with delay 1000: after 1 s time 1 fills block one, after 2 s block two,
                // after 3 s block three and after 4 s block four. After 5 s time 0 resets all four
                // to the outlined drawable and sets time to 1 again, so one cycle takes five
                // seconds.
                if(time == 0 ){
                    part1.setBackgroundResource(R.drawable.cuadro_blanco_borde_rojo);
                    part2.setBackgroundResource(R.drawable.cuadro_blanco_borde_rojo);
                    part3.setBackgroundResource(R.drawable.cuadro_blanco_borde_rojo);
                    part4.setBackgroundResource(R.drawable.cuadro_blanco_borde_rojo);

                    time = 1;
                }else if(time == 1 ){
                    part1.setBackgroundColor(getResources().getColor(R.color.primaryColor));
                    part2.setBackgroundResource(R.drawable.cuadro_blanco_borde_rojo);
                    part3.setBackgroundResource(R.drawable.cuadro_blanco_borde_rojo);
                    part4.setBackgroundResource(R.drawable.cuadro_blanco_borde_rojo);

                    time = 2;
                }else if(time == 2 ){
                    part1.setBackgroundColor(getResources().getColor(R.color.primaryColor));
                    part2.setBackgroundColor(getResources().getColor(R.color.primaryColor));
                    part3.setBackgroundResource(R.drawable.cuadro_blanco_borde_rojo);
                    part4.setBackgroundResource(R.drawable.cuadro_blanco_borde_rojo);

                    time = 3;
                }else if(time == 3 ){
                    part1.setBackgroundColor(getResources().getColor(R.color.primaryColor));
                    part2.setBackgroundColor(getResources().getColor(R.color.primaryColor));
                    part3.setBackgroundColor(getResources().getColor(R.color.primaryColor));
                    part4.setBackgroundResource(R.drawable.cuadro_blanco_borde_rojo);

                    time = 4;
                }else if(time == 4 ){
                    part1.setBackgroundColor(getResources().getColor(R.color.primaryColor));
                    part2.setBackgroundColor(getResources().getColor(R.color.primaryColor));
                    part3.setBackgroundColor(getResources().getColor(R.color.primaryColor));
                    part4.setBackgroundColor(getResources().getColor(R.color.primaryColor));

                    time = 0;
                }

                // Rescheduling inside run() is what makes the loop repeat; it keeps going until
                // removeCallbacks is called.
                handler.postDelayed(runnable, delay);
              }
        }; handler.postDelayed(runnable, delay);

       builder.setCancelable(false);
       // Second stop point for the loop, tied to the Dialog itself rather than to the fragment.
       builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
           @Override
           public void onDismiss(DialogInterface dialog) {
               handler.removeCallbacks(runnable);
           }
       });
       builder.setView(dialogView);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

}
