/*
 * Holds the result element of the GetNewId call, which the SOAP parser fills through the
 * KvmSerializable methods. getPropertyInfo names the element for each index, and setProperty
 * stores the parsed value at that index.
 */
package cz.jalleria.mobile_id.network.soap.response;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class IdResultData implements KvmSerializable {

    /**
     * Index 0 is Id and index 1 is ResponseCode. The same numbering must hold in getProperty,
     * setProperty and getPropertyInfo, and getPropertyCount must stay 2.
     */
    String id;
    /**
     * Stays 0 when the response has no ResponseCode element.
     */
    int responseCode;

    /**
     * Any index other than 0 or 1 returns null; the int is returned boxed as an Integer.
     */
    @Override
    public Object getProperty(int index) {
        Object result = null;
        switch (index) {
            case 0:
                result = id;
                break;

            case 1:
                result = responseCode;
                break;
        }
        return result;
    }

    @Override
    public int getPropertyCount() {
        return 2;
    }

    @Override
    public void setProperty(int index, Object value) {

        switch (index) {
            case 0:
                id = value != null ? value.toString() : null;
                break;

            case 1:
                // ResponseCode text is parsed as a decimal integer, so "0" gives 0; a null element
                // leaves the field unset.
                if (value != null) responseCode = Integer.parseInt(value.toString());
                break;
        }
    }

    @Override
    public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
        switch (index) {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Id";
                break;

            case 1:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "ResponseCode";
                break;
        }
    }

    public String getId() {
        return id;
    }

    public int getResponseCode() {
        return responseCode;
    }

}
