/*
 * Declares, with no behaviour of its own, the calls an implementer must provide: setting up and
 * connecting card readers, starting reads and PIN entry, taking finished results as EmvDTO, MsrDTO
 * and PinPadDTO objects, reporting bad reads by message, and showing status either as text or as a
 * PayGuardianStatus.
 */
package com.pelreria.payguardian.android.interfaces;

import com.pelreria.payguardian.android.PayGuardianStatus;
import com.pelreria.payguardian.android.device.model.EmvDTO;
import com.pelreria.payguardian.android.device.model.MsrDTO;
import com.pelreria.payguardian.android.device.model.PinPadDTO;
import com.pelreria.payguardian.android.exception.PayGuardianException;

import java.util.ArrayList;

public interface ActivityConnector
{
    void setEmvApplication(int emvApplicationIndex);
    void readEmvSwipeReader();
    void connectEmvSwipe();
    void disconnectEmvSwipe();
    void setBbposEmvAmount();
    void sendBbposEmvFinalConfirm();
    void startBbposEmv();
    void selectBbposEmvApplication(ArrayList<String> list);
    void readWisePadReader();
    void sendServerConnectivity();

    void emvAuthorizationRequestCompleted(EmvDTO dto);
    void emvAuthorizationResponseCompleted(EmvDTO dto);

    void setReadData(boolean readData);
    void cardReaderCompleted(MsrDTO dto);
    void pinEntryCompleted(PinPadDTO dto);
    void badCardReader(String message);
    void badCardReaderRetry(String message);
    void readCardReader();
    /**
     * Only readPinEntry and the three connect methods declare the checked PayGuardianException, so
     * implementations of the rest cannot throw it.
     */
    void readPinEntry() throws PayGuardianException;
    void showKeyed();
    void updateStatus(String message);
    void updateStatus(PayGuardianStatus status);

    void connectWisePad() throws PayGuardianException;
    void connectUnipayIII(boolean usbMode) throws PayGuardianException;
    void connect() throws PayGuardianException;
}
