/*
 * Shows a booking summary (motel, room, duration, price and the minutes left to present the code)
 * and lets the user choose one of two payment options before confirming. newInstance packs the six
 * values into the arguments. onCreateDialog reads them from the saved state when there is one,
 * otherwise from the arguments, and onSaveInstanceState writes the same keys back. The host
 * activity is captured as the listener in onAttach, and each button reports to it before
 * dismissing the dialog.
 */
package cl.torvitro.moteles.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cl.torvitro.moteles.R;

import java.text.NumberFormat;
import java.util.Locale;

public class DialogBooking_paymentmethod_conpago extends DialogBooking {

    /**
     * Assigned only when the host context implements dialogBookingPayment; otherwise it stays
     * null.
     */
    private dialogBookingPayment mListener;
    private Button boton_si, boton_no;
    /**
     * Selected payment option: 1 for the first row, 2 for the second. It starts at 1 and is not
     * part of the saved state, so a recreated dialog starts again at 1.
     */
    private int opcionSeleccionada = 1;
    int tiempoespera;
    String tipo, motel;
    int hora, precio;
    String night;
    ImageView opcionImg1, opcionImg2;


    /**
     * putSerializable autoboxes hora, precio and tiempoespera to Integer, so the getInt calls in
     * onCreateDialog read them back unchanged.
     */
    public static final DialogBooking_paymentmethod_conpago newInstance(String tipo, int hora, String motel, int precio, int tiempoespera, String night) {
        DialogBooking_paymentmethod_conpago f = new DialogBooking_paymentmethod_conpago();
        Bundle bdl = new Bundle();
        bdl.putSerializable("tipo", tipo);
        bdl.putSerializable("hora", hora);
        bdl.putSerializable("motel", motel);
        bdl.putSerializable("precio", precio);
        bdl.putSerializable("tiempoespera", tiempoespera);
        bdl.putSerializable("night", night);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commit throws IllegalStateException once the host has saved its state. Catching it here
        // logs the failure and leaves the dialog unshown instead of crashing the caller.
        try
        {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        }
        catch (IllegalStateException e){
            Log.d("Error Dialog en Vacio", "Exception", e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof dialogBookingPayment) {
            mListener = (dialogBookingPayment) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On M and later only the Context overload assigns the listener; on older platforms it is
        // also taken from the Activity here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if(activity instanceof  dialogBookingPayment){
                mListener = (dialogBookingPayment) activity;
            }

        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A non-null bundle means the fragment is being recreated, so the values come from what
        // onSaveInstanceState stored rather than from the arguments.
        if (savedInstanceState != null) {

            Log.e("RECOVERING", "SAVED INSTANCE");
            this.tiempoespera = savedInstanceState.getInt("tiempoespera");
            this.tipo = savedInstanceState.getString("tipo");
            this.hora = savedInstanceState.getInt("hora");
            this.motel = savedInstanceState.getString("motel");
            this.precio = savedInstanceState.getInt("precio");
            this.night = savedInstanceState.getString("night");

        }else {

            tiempoespera = getArguments().getInt("tiempoespera", 0);
            tipo = getArguments().getString("tipo");
            hora = getArguments().getInt("hora");
            motel = getArguments().getString("motel");
            precio = getArguments().getInt("precio");
            night = getArguments().getString("night");

        }

        // Formats the price with the platform's Spanish (Chile) currency format.
        String precio_str = NumberFormat.getCurrencyInstance(new Locale("es", "CL")).format(precio);
        // A hora of zero selects the night text; any other value is shown as hours, so 3 becomes
        // "3 hrs".
        String hora_str = hora == 0 ? night : hora + " hrs";

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogThemev2);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_metodo_pago, null);

        LinearLayout opcion1 = view.findViewById(R.id.opcion1);
        LinearLayout opcion2 = view.findViewById(R.id.opcion2);

        opcionImg1 = view.findViewById(R.id.opcionImg1);
        opcionImg2 = view.findViewById(R.id.opcionImg2);

        final TextView txtMotel = view.findViewById(R.id.txtMotel);
        final TextView txtRoom = view.findViewById(R.id.txtRoom);
        final TextView txtHoras = view.findViewById(R.id.txtHoras);
        final TextView txtPrecio = view.findViewById(R.id.txtPrecio);
        final TextView txtRecuerda = view.findViewById(R.id.txtRecuerda);
        final TextView boton_si = view.findViewById(R.id.button_aceptar);
        final TextView boton_no = view.findViewById(R.id.button_cancelar);

        boton_si.setText(R.string.aceptar);

        boton_no.setText(R.string.cancelar);

        // The two rows behave as a radio group: each click records its option number and swaps the
        // on/off images of both rows.
        opcion1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                opcionSeleccionada = 1;
                opcionImg2.setImageResource(R.drawable.icon_radio_button_off);
                opcionImg1.setImageResource(R.drawable.icon_radio_button_on);
            }
        });

        opcion2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                opcionSeleccionada = 2;
                opcionImg1.setImageResource(R.drawable.icon_radio_button_off);
                opcionImg2.setImageResource(R.drawable.icon_radio_button_on);
            }
        });

        txtMotel.setText(motel);

        txtRoom.setText(tipo);

        txtHoras.setText(hora_str);

        txtPrecio.setText(precio_str);

        txtRecuerda.setText("¡Recuerda! una vez generado tu código tendrás " + tiempoespera + " minutos para presentarlo en el motel.");

        boton_si.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Option 1 goes to onDialogBookingPaymentAceptar and option 2 to
                // onDialogBookingPagoDirectoAceptar. The listener is notified before the dialog is
                // dismissed.
                if (opcionSeleccionada == 1) {
                    DialogBooking_paymentmethod_conpago.this.mListener.onDialogBookingPaymentAceptar();
                    getDialog().dismiss();
                } else if (opcionSeleccionada == 2) {
                    DialogBooking_paymentmethod_conpago.this.mListener.onDialogBookingPagoDirectoAceptar();
                    getDialog().dismiss();
                }

            }
        });

        boton_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling reports to the listener first and then dismisses.
                DialogBooking_paymentmethod_conpago.this.mListener.onDialogBookingNotPaymentCancelar();
                getDialog().dismiss();
            }
        });

        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setView(view);
        return alertDialogBuilder.create();

    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {

        // Writes the same six keys that onCreateDialog reads when savedInstanceState is non-null.
        savedState.putInt("tiempoespera", tiempoespera);
        savedState.putString("tipo", tipo);
        savedState.putInt("hora", hora);
        savedState.putString("motel", motel);
        savedState.putInt("precio", precio);
        savedState.putString("night", night);
        super.onSaveInstanceState(savedState);

    }

    // Container Activity must implement this interface
    public interface dialogBookingPayment {
        /**
         * Called on accept while option 1 is selected.
         */
        void onDialogBookingPaymentAceptar();
        /**
         * Called on accept while option 2 is selected.
         */
        void onDialogBookingPagoDirectoAceptar();
        /**
         * Called when the cancel button is clicked.
         */
        void onDialogBookingNotPaymentCancelar();
    }

}
