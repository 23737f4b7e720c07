// Stand-in for the IDTech reader SDK (device SDK): the swiped card data the reader hands over.
// A test fills the fields it needs.
package com.idtechproducts.device;

public class IDTMSRData {

    public byte[] KSN;
    public byte[] encTrack1;
    public byte[] encTrack2;
    public byte[] encTrack3;
}
