/*
 * Replacement for ksoap2's SoapObject: an element with a namespace, a name and ordered children,
 * each a nested SoapObject or a simple property.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    protected final String namespace;

    protected final String name;

    final List<Object> children = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addSoapObject(SoapObject soapObject) {
        children.add(soapObject);
        return this;
    }

    public SoapObject addProperty(String namespace, String name, Object value) {
        PropertyInfo info = new PropertyInfo();
        info.namespace = namespace;
        info.name = name;
        info.value = value;
        children.add(info);
        return this;
    }
}
