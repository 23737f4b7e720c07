/*
 * Working replacement for outside code (the ksoap2 SOAP client), which no registry serves.
 * Written from the project's callers: holds the outgoing SoapObject and the parsed reply body.
 */
package org.ksoap2.serialization;

public class SoapSerializationEnvelope {

    /** 110 is SOAP 1.1, the only version the transport writes. */
    public final int version;
    /** The request's body element. */
    public Object bodyOut;
    /** The reply's body element: a SoapObject, or a SoapFault. */
    public Object bodyIn;

    public SoapSerializationEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        this.bodyOut = soapObject;
    }
}
