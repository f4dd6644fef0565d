/*
 * Stand-in for the MercadoPago checkout's error result (see core.MercadoPagoCheckout for why it is
 * a stand-in): the message of a checkout that could not start.
 */
package com.mercadopago.android.px.model.exceptions;

import java.io.Serializable;

public class MercadoPagoError implements Serializable {

    private final String message;

    public MercadoPagoError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
