/*
 * Working replacement for outside code (the ksoap2 SOAP client), which no registry serves.
 * Written from the project's callers; carries a SOAP 1.1 Fault read from a reply.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

    public String faultcode;
    public String faultstring;

    public SoapFault() {
        super();
    }

    @Override
    public String getMessage() {
        return faultstring;
    }

    @Override
    public String toString() {
        // Unlike ksoap2's SoapFault, this omits the faultactor and detail parts.
        return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring + "'";
    }
}
