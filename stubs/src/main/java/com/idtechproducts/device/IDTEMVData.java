// Stand-in for the IDTech reader SDK (device SDK): one EMV result the reader hands over. A test
// sets the result code and puts tag values (keyed by tag name in hex, e.g. "9F02") in the maps.
package com.idtechproducts.device;

import java.util.HashMap;
import java.util.Map;

public class IDTEMVData {

    public int result;
    public Map<String, byte[]> unencryptedTags = new HashMap<String, byte[]>();
    public Map<String, byte[]> encryptedTags = new HashMap<String, byte[]>();
    public Map<String, byte[]> maskedTags = new HashMap<String, byte[]>();
    public IDTMSRData msr_cardData;
}
