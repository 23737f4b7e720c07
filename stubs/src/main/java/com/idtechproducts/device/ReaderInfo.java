// Stand-in for the IDTech reader SDK (device SDK): the reader types the project selects.
package com.idtechproducts.device;

public class ReaderInfo {

    public enum DEVICE_TYPE {
        DEVICE_UNIPAY_III,
        DEVICE_MINISMART_II
    }
}
