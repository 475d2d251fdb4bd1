/*
 * Replacement for the part of ksoap2 this app calls (no registry here serves ksoap2): a SOAP 1.1
 * envelope holding the outgoing body and the parsed incoming one.
 */
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The parsed content of the reply's Body. */
    public Object bodyIn;

    /** The object written into the request's Body. */
    public Object bodyOut;

    /** Only SOAP 1.1 (VER11) is written. */
    public SoapEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
