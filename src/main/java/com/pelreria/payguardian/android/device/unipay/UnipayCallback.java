/*
 * Declares six notification methods for an implementer: one with no argument, two taking EmvDTO,
 * one MsrDTO, one PayGuardianException and one String message.
 */
package com.pelreria.payguardian.android.device.unipay;

import com.pelreria.payguardian.android.device.model.EmvDTO;
import com.pelreria.payguardian.android.device.model.MsrDTO;
import com.pelreria.payguardian.android.exception.PayGuardianException;

public interface UnipayCallback {

    void unipayDeviceReady();

    void unipayEmvCallback(EmvDTO emvDTO);

    void unipayEmvComplete(EmvDTO emvDTO);

    void unipayMsrCallback(MsrDTO msrDTO);

    void unipayError(PayGuardianException exception);

    void unipayDisplay(String msg);
}
