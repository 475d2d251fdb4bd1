/*
 * Replacement for ksoap2's KvmSerializable: an object the envelope fills from a reply element,
 * one indexed property per child element.
 */
package org.ksoap2.serialization;

import java.util.Hashtable;

public interface KvmSerializable {

    Object getProperty(int index);

    int getPropertyCount();

    void setProperty(int index, Object value);

    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
