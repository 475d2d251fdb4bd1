/*
 * Replacement for ksoap2's PropertyInfo: the element name and type of one property.
 */
package org.ksoap2.serialization;

public class PropertyInfo {

    public static final Class STRING_CLASS = String.class;

    public static final Class INTEGER_CLASS = Integer.class;

    public String name;

    public String namespace;

    public Object type;

    public Object value;
}
