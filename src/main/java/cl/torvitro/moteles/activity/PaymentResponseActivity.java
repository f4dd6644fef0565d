package cl.torvitro.moteles.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cl.torvitro.moteles.R;

/**
 * Shows the outcome of an online payment for a booking. It is started with the extras
 * booking_code, mp_order_status and mp_order_payment_id, and answers with one of the result codes
 * that ConfirmationBookingActivity handles: RESULT_MP_RETRY opens the checkout again,
 * RESULT_MP_CANCELED cancels the booking and RESULT_MP_OK closes the screen. Back gives
 * RESULT_CANCELED, which the caller ignores.
 */
public class PaymentResponseActivity extends AppCompatActivity {

    // Same values as ConfirmationBookingActivity's RESULT_MP_* fields.
    public static final int RESULT_MP_OK = 901;
    public static final int RESULT_MP_CANCELED = 902;
    public static final int RESULT_MP_RETRY = 903;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_response);
        setTitle(R.string.pago_titulo);

        // Every extra may be missing (e.g. no payment type was chosen), so each is read as nullable.
        Bundle extras = getIntent().getExtras();
        String bookingCode = extras != null ? extras.getString("booking_code") : null;
        String status = extras != null ? extras.getString("mp_order_status") : null;
        String paymentId = extras != null ? extras.getString("mp_order_payment_id") : null;

        TextView textEstado = findViewById(R.id.textView_estado_pago);
        TextView textCodigo = findViewById(R.id.textView_codigo);
        TextView textDetalle = findViewById(R.id.textView_detalle_pago);
        Button reintentar = findViewById(R.id.button_reintentar_pago);
        Button cancelarReserva = findViewById(R.id.button_cancelar_reserva);
        Button listo = findViewById(R.id.button_listo);

        // Approved, pending and in_process payments need no further choice: only "Listo" stays;
        // any other status offers only "Reintentar pago" and "Cancelar reserva".
        boolean pagado = false;
        int estado = R.string.pago_no_completado;
        if ("approved".equals(status)) {
            estado = R.string.pago_aprobado;
            pagado = true;
        } else if ("pending".equals(status) || "in_process".equals(status)) {
            estado = R.string.pago_pendiente;
            pagado = true;
        } else if ("rejected".equals(status)) {
            estado = R.string.pago_rechazado;
        }
        textEstado.setText(estado);

        if (bookingCode != null && !bookingCode.equals("")) {
            textCodigo.setText(getString(R.string.pago_codigo_reserva, bookingCode));
        } else {
            textCodigo.setVisibility(View.GONE);
        }

        if (paymentId != null && !paymentId.equals("")) {
            textDetalle.setText(getString(R.string.pago_medio, paymentId));
        } else {
            textDetalle.setVisibility(View.GONE);
        }

        if (pagado) {
            reintentar.setVisibility(View.GONE);
            cancelarReserva.setVisibility(View.GONE);
        } else {
            listo.setVisibility(View.GONE);
        }

        reintentar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(RESULT_MP_RETRY);
            }
        });

        cancelarReserva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(RESULT_MP_CANCELED);
            }
        });

        listo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(RESULT_MP_OK);
            }
        });
    }

    private void answer(int resultCode) {
        setResult(resultCode);
        finish();
    }
}
