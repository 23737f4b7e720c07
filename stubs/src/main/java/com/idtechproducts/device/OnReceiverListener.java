// Stand-in for the IDTech reader SDK (device SDK): the reader's events as the project's
// listeners (UnipayUtil, MinismartUtil) receive them. A test plays the reader by taking the
// reader's getListener() and calling these methods with data it made up.
package com.idtechproducts.device;

public interface OnReceiverListener {

    void swipeMSRData(IDTMSRData cardData);

    void lcdDisplay(int mode, String[] lcdDisplayStrings, int arraySize);

    void emvTransactionData(IDTEMVData emvData);

    void deviceConnected();

    void deviceDisconnected();

    void timeout(int timeoutCode);

    void autoConfigCompleted(StructConfigParameters profile);

    void autoConfigProgress(int progress);

    void msgRKICompleted(String message);

    void ICCNotifyInfo(byte[] data, String text);

    void msgBatteryLow();

    void LoadXMLConfigFailureInfo(int index, String text);

    void msgToConnectDevice();

    void msgAudioVolumeAjustFailed();

    void dataInOutMonitor(byte[] data, boolean incoming);
}
