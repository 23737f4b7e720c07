package com.pelreria.payguardian.android.service;

import com.pelreria.payguardian.android.entity.PaymentRequestEntity;
import com.pelreria.payguardian.android.exception.PayGuardianException;

/**
 * Interface to process the Payment using BridgeComm SOAP Service
 */

public interface PaymentProcessService {
	/**
	 * Starts the request and returns at once; the result arrives later through a callback.
	 */
	void processBridgeCommTransaction(PaymentRequestEntity paymentRequestEntity,String mode) throws PayGuardianException;
}
