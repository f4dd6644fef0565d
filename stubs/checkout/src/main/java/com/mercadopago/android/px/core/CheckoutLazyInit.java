/*
 * Stand-in for the MercadoPago checkout's lazy initialiser (see MercadoPagoCheckout for why it is
 * a stand-in). There is nothing to fetch: fetch builds the checkout and hands it to success when a
 * preference id was given, to fail otherwise.
 */
package com.mercadopago.android.px.core;

import android.content.Context;

public abstract class CheckoutLazyInit {

    private final MercadoPagoCheckout.Builder builder;

    public CheckoutLazyInit(MercadoPagoCheckout.Builder builder) {
        this.builder = builder;
    }

    public abstract void success(MercadoPagoCheckout checkout);

    public abstract void fail(MercadoPagoCheckout checkout);

    public void fetch(Context context) {
        MercadoPagoCheckout checkout = builder.build();
        String preferenceId = checkout.getPreferenceId();
        if (preferenceId == null || preferenceId.isEmpty()) {
            fail(checkout);
        } else {
            success(checkout);
        }
    }
}
