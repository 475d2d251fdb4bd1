/*
 * Supplies the empty "request" element sent inside the GetNewId call.
 */
package cz.jalleria.mobile_id.network.soap.request;

import org.ksoap2.serialization.SoapObject;

public class NewIdRequest extends SoapObject {

    public NewIdRequest() {
        super("", "request");
    }
}
