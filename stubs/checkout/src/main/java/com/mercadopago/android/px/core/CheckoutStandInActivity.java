/*
 * Stand-in for the MercadoPago checkout screen (see MercadoPagoCheckout for why it is a stand-in).
 * It shows nothing and takes no payment: in onCreate it answers the activity that started it and
 * finishes. With a preference id the answer is result 7 with a Payment under
 * "EXTRA_PAYMENT_RESULT" (status MercadoPagoCheckout.resultStatus, "rejected" unless a test set
 * it); without one it is RESULT_CANCELED with a MercadoPagoError under "EXTRA_ERROR".
 */
package com.mercadopago.android.px.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mercadopago.android.px.model.Payment;
import com.mercadopago.android.px.model.exceptions.MercadoPagoError;

public class CheckoutStandInActivity extends Activity {

    static final String EXTRA_PREFERENCE_ID = "preference_id";
    // The result code the callers read as "payment result".
    static final int PAYMENT_RESULT_CODE = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String preferenceId = getIntent().getStringExtra(EXTRA_PREFERENCE_ID);
        Intent data = new Intent();
        if (preferenceId == null || preferenceId.isEmpty()) {
            data.putExtra("EXTRA_ERROR", new MercadoPagoError("Sin preferencia de pago"));
            setResult(RESULT_CANCELED, data);
        } else {
            // No payment method was chosen, so the payment has no type id.
            data.putExtra("EXTRA_PAYMENT_RESULT", new Payment(MercadoPagoCheckout.resultStatus, null));
            setResult(PAYMENT_RESULT_CODE, data);
        }
        finish();
    }
}
