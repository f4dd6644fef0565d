/*
 * Stand-in for the MercadoPago payment checkout (com.mercadopago.android.px): a billing service that
 * no package registry serves, so the app gets this plain stand-in. It takes no payment and reaches
 * no server: startPayment opens CheckoutStandInActivity, which at once answers the calling activity
 * "not paid" (result 7 with a Payment whose status is resultStatus, "rejected" by default; or
 * RESULT_CANCELED with a MercadoPagoError when there is no preference id). resultStatus is a
 * static field that only tests may set (e.g. to "approved"); main code never changes it.
 */
package com.mercadopago.android.px.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class MercadoPagoCheckout {

    // The status every checkout ends with. Tests only.
    public static String resultStatus = "rejected";

    private final String preferenceId;

    private MercadoPagoCheckout(Builder builder) {
        preferenceId = builder.preferenceId;
    }

    /**
     * Opens the checkout for the calling activity; its answer comes to that activity's
     * onActivityResult with requestCode.
     */
    public void startPayment(Context context, int requestCode) {
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("startPayment needs an Activity to answer to");
        }
        Intent intent = new Intent(context, CheckoutStandInActivity.class);
        intent.putExtra(CheckoutStandInActivity.EXTRA_PREFERENCE_ID, preferenceId);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    String getPreferenceId() {
        return preferenceId;
    }

    public static class Builder {
        private final String preferenceId;

        public Builder(String publicKey, String preferenceId) {
            this.preferenceId = preferenceId;
        }

        public MercadoPagoCheckout build() {
            return new MercadoPagoCheckout(this);
        }
    }
}
