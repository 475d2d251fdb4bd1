/*
 * Builds the "request" element of the GetDataWithLang call, writing Customer_Id, Email, IMEI and
 * Language in that order in the given namespace and leaving out Customer_Id or Language when null.
 */
package cz.jalleria.mobile_id.network.soap.request;

import org.ksoap2.serialization.SoapObject;

public class LangRequest extends SoapObject {

    public LangRequest(final String namespace, final String customerId, final String email, final String imei, final String language) {
        super("", "request");
        if (customerId != null) {
            addProperty(namespace, "Customer_Id", customerId);
        }
        addProperty(namespace, "Email", email);
        addProperty(namespace, "IMEI", imei);
        if (language != null) {
            addProperty(namespace, "Language", language);
        }
    }
}
