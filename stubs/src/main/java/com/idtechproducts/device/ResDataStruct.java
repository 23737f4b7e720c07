// Stand-in for the IDTech reader SDK (device SDK): the status of one reader command. The
// stand-in readers leave it at 0 (success).
package com.idtechproducts.device;

public class ResDataStruct {

    public int statusCode;
}
