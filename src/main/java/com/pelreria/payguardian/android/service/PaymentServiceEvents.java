/*
 * Declares the callback that receives the converted payment response from the gateway.
 */
package com.pelreria.payguardian.android.service;

import com.pelreria.payguardian.android.entity.PaymentReponseEntity;

public interface PaymentServiceEvents {
	 public void paymentProcessCompleted(PaymentReponseEntity paymentReponseEntity);
}
