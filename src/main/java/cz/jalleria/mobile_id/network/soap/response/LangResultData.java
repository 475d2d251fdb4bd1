/*
 * Holds the result element of the GetDataWithLang call, filled by the SOAP parser through the
 * KvmSerializable methods. All of these methods number the four fields the same way: 0
 * Customer_Id, 1 Data_Package, 2 Description, 3 ResponseCode. getPropertyInfo supplies each
 * element name, so the parser can match incoming children to indices and store their values
 * through setProperty.
 */
package cz.jalleria.mobile_id.network.soap.response;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Result element of the GetDataWithLang call.
 */
public class LangResultData implements KvmSerializable {
    /**
     * Each string field becomes null when its element arrives with a null value, and stays null if
     * the element never arrives.
     */
    private String customerId;
    private String dataPackage;
    private String description;
    /**
     * Stays 0 if no ResponseCode value is received.
     */
    private int responseCode;

    @Override
    public Object getProperty(int index) {
        Object result = null;
        switch (index) {
            case 0:
                result = customerId;
                break;

            case 1:
                result = dataPackage;
                break;

            case 2:
                result = description;
                break;

            case 3:
                result = responseCode;
                break;
        }

        return result;
    }

    /**
     * Must equal the number of cases in the three switches, so adding a field means extending all
     * of them together.
     */
    @Override
    public int getPropertyCount() {
        return 4;
    }

    /**
     * Indices outside 0 to 3 are ignored. ResponseCode text that is not a decimal number makes
     * Integer.parseInt throw NumberFormatException.
     */
    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0:
                customerId = value != null ? value.toString() : null;
                break;

            case 1:
                dataPackage = value != null ? value.toString() : null;
                break;

            case 2:
                description = value != null ? value.toString() : null;
                break;

            case 3:
                // ResponseCode text is parsed as a decimal integer, so "200" becomes 200; a null
                // element leaves the field unset.
                if (value != null) responseCode = Integer.parseInt(value.toString());
                break;
        }
    }

    /**
     * Sets only the type and name for each index; the Hashtable argument is not read.
     */
    @Override
    public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
        switch (index) {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Customer_Id";
                break;

            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Data_Package";
                break;

            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Description";
                break;

            case 3:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "ResponseCode";
                break;
        }
    }

    /**
     * @return the customerId
     */
    public String getCustomerId() {
        return customerId;
    }

    /**
     * @return the dataPackage
     */
    public String getDataPackage() {
        return dataPackage;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return the responseCode
     */
    public int getResponseCode() {
        return responseCode;
    }
}
