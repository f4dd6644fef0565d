/*
 * Stand-in for the MercadoPago checkout's payment result (see core.MercadoPagoCheckout for why it
 * is a stand-in): the status and payment type id the checkout reports.
 */
package com.mercadopago.android.px.model;

import java.io.Serializable;

public class Payment implements Serializable {

    private final String paymentStatus;
    private final String paymentTypeId;

    public Payment(String paymentStatus, String paymentTypeId) {
        this.paymentStatus = paymentStatus;
        this.paymentTypeId = paymentTypeId;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public String getPaymentTypeId() {
        return paymentTypeId;
    }
}
