/*
 * Callback contract for delivering payment responses, status changes with detail text, a
 * keyed-entry fallback request and EMV application choices.
 */
package com.pelreria.payguardian.android;

import com.pelreria.payguardian.android.model.PaymentResponse;

import java.util.ArrayList;

public interface PayGuardianCallback {

    void transactionResponse(PaymentResponse paymentResponse);

    void statusUpdated(PayGuardianStatus status, String additionalDetails);

    void keyedFallback();

    void selectEmvApplication(ArrayList<String> applications);
}
