/*
 * Builds and shows a booking confirmation from the details given to newInstance: type, hours or a
 * night label, motel, price and allowed arrival time. onCreateDialog reads these from the
 * arguments, formats the price for the es-CL locale and assembles one Spanish sentence. It shows
 * that sentence under "¿Confirmar reserva?" with accept and cancel buttons. Each button calls its
 * own method on the host listener captured in onAttach, then dismisses.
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
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cl.torvitro.moteles.R;

import java.text.NumberFormat;
import java.util.Locale;

public class DialogBooking_create extends DialogBooking {

    private Button boton_si;
    private Button boton_no;

    /**
     * The int values are boxed into the bundle by putSerializable and read back with getInt in
     * onCreateDialog.
     */
    public static final DialogBooking_create newInstance(String vTipo, int vHora, String vMotel, int vPrecio, int tiempoEspera, String vNight) {
        DialogBooking_create f = new DialogBooking_create();
        Bundle bdl = new Bundle();
        bdl.putSerializable("tipo", vTipo);
        bdl.putSerializable("hora", vHora);
        bdl.putSerializable("motel", vMotel);
        bdl.putSerializable("precio", vPrecio);
        bdl.putSerializable("tiempoespera", tiempoEspera);
        bdl.putSerializable("night", vNight);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // An IllegalStateException from commit, as after the host has saved its state, is logged
        // at debug level and the dialog is not shown.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } catch (IllegalStateException e) {
            Log.d("Error Dialog en Vacio", "Exception", e);
        }
    }

    /**
     * El (Activity activity) está deprecated desde el level 23, por lo que se debe hacer de la
     * siguiente forma
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement dialogBookingCreate leaves mListener null.
        if (context instanceof dialogBookingCreate) {
            mListener = (dialogBookingCreate) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The Activity callback repeats the cast only below API level M.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (activity instanceof dialogBookingCreate) {
                mListener = (dialogBookingCreate) activity;
            }
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // A missing tiempoespera defaults to 0, which reads as "máximo 0 minutos" in the message.
        int tiempo_espera = getArguments().getInt("tiempoespera", 0);
        String tipo = getArguments().getString("tipo");
        int hora = getArguments().getInt("hora");
        String motel = getArguments().getString("motel");
        int precio = getArguments().getInt("precio");
        String vNight = getArguments().getString("night");

        // Formats with the currency format of the es-CL locale, so the price shows with that
        // locale's currency symbol and digit grouping instead of as a bare number.
        String valor_precio = NumberFormat.getCurrencyInstance(new Locale("es", "CL")).format(precio);
        // A nonzero hora is shown as hours; otherwise the night label replaces it. With tipo "una
        // suite", hora 3, motel "Sol" and tiempo 20, the text reads "Estás a punto de reservar una
        // suite por 3 hrs en Sol por" followed by the price, a blank line and "Recuerda que
        // tendrás máximo 20 minutos para llegar."; with hora 0 and night "noche" it reads "por
        // noche".
        String mensaje = "Estás a punto de reservar " + tipo + " por " + (hora != 0 ? hora + " hrs" : vNight) + " en " + motel + " por " + valor_precio + "\n\nRecuerda que tendrás máximo " + tiempo_espera + " minutos para llegar.";

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogThemev2);
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        final View v = inflater.inflate(R.layout.dialog_general_opciones_v2, null);

        TextView textViewTitulo = v.findViewById(R.id.textView_titulo);
        TextView textViewTexto = v.findViewById(R.id.textView_texto);
        TextView botonAceptar = v.findViewById(R.id.button_aceptar);
        TextView botonCancelar = v.findViewById(R.id.button_cancelar);

        botonAceptar.setText(R.string.aceptar);
        botonCancelar.setText(R.string.cancelar);

        textViewTitulo.setText("¿Confirmar reserva?");
        textViewTexto.setText(mensaje);

        botonAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls the listener first, then dismisses through the dialog built in
                // onCreateDialog.
                mListener.onDialogBookingCreateAceptar();
                DialogBooking_create.this.getDialog().dismiss();
            }
        });

        botonCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel has its own callback so the host learns that the booking was declined.
                mListener.onDialogBookingNotCreateCancelar();
                DialogBooking_create.this.getDialog().dismiss();
            }
        });

        // Cancelling is disabled, so back press cannot close the dialog without a callback.
        builder.setCancelable(false);
        builder.setView(v);

        return builder.create();
    }

    private dialogBookingCreate mListener;

    public interface dialogBookingCreate
    {
        void onDialogBookingCreateAceptar();
        void onDialogBookingNotCreateCancelar();
    }
}
