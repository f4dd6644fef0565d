/*
 * Shows a booking summary (motel, room, duration, price and the minutes to present the code) with
 * no payment choice, so accepting always goes to the direct-payment callback. newInstance packs
 * the six values into the arguments. onCreateDialog reads them from the saved state when there is
 * one, otherwise from the arguments, and onSaveInstanceState writes the same keys back. The host
 * activity becomes the listener in onAttach, and both buttons notify it before dismissing.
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cl.torvitro.moteles.R;

import java.text.NumberFormat;
import java.util.Locale;

public class DialogBooking_paymentmethod_sinpago extends DialogBooking {

    /**
     * Assigned only when the host context implements dialogBookingPayment; otherwise it stays
     * null.
     */
    private dialogBookingPayment mListener;
    private Button boton_si, boton_no;
    private int opcionSeleccionada = 1;
    int tiempoespera;
    String tipo, motel;
    int hora, precio;
    String night;
    ImageView opcionImg1, opcionImg2;


    /**
     * putSerializable autoboxes the int values to Integer, so the getInt calls in onCreateDialog
     * read them back unchanged.
     */
    public static final DialogBooking_paymentmethod_sinpago newInstance(String tipo, int hora, String motel, int precio, int tiempoespera, String night) {
        DialogBooking_paymentmethod_sinpago f = new DialogBooking_paymentmethod_sinpago();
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
        // A hora of zero selects the night text; any other value is shown as hours, so 2 becomes
        // "2 hrs".
        String hora_str = hora == 0 ? night : hora + " hrs";

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogThemev2);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_metodo_pago_pre_prod, null);

        final TextView txtMotel = view.findViewById(R.id.txtMotel);
        final TextView txtRoom = view.findViewById(R.id.txtRoom);
        final TextView txtHoras = view.findViewById(R.id.txtHoras);
        final TextView txtPrecio = view.findViewById(R.id.txtPrecio);
        final TextView txtRecuerda = view.findViewById(R.id.txtRecuerda);
        final TextView boton_si = view.findViewById(R.id.button_aceptar);
        final TextView boton_no = view.findViewById(R.id.button_cancelar);

        boton_si.setText(R.string.aceptar);

        boton_no.setText(R.string.cancelar);

        txtMotel.setText(motel);

        txtRoom.setText(tipo);

        txtHoras.setText(hora_str);

        txtPrecio.setText(precio_str);

        // tiempoespera is inserted as minutes, so 15 reads "tendrás 15 minutos para presentarlo".
        txtRecuerda.setText("¡Recuerda! una vez generado tu código tendrás " + tiempoespera + " minutos para presentarlo en el motel.");

        boton_si.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accepting has a single outcome: the direct-payment callback, then dismissal.
                DialogBooking_paymentmethod_sinpago.this.mListener.onDialogBookingPagoDirectoAceptar();
                getDialog().dismiss();
            }
        });

        boton_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling reports to the listener first and then dismisses.
                DialogBooking_paymentmethod_sinpago.this.mListener.onDialogBookingNotPaymentCancelar();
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
        void onDialogBookingPaymentAceptar();
        /**
         * Called by the accept button.
         */
        void onDialogBookingPagoDirectoAceptar();
        /**
         * Called by the cancel button.
         */
        void onDialogBookingNotPaymentCancelar();
    }

}
