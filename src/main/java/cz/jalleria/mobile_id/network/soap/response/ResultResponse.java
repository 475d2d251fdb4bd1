/*
 * Exposes exactly one ksoap2 property, at index 0, so a reply parses into one typed result.
 * getPropertyInfo tells ksoap2 the element name and class, setProperty stores the parsed value and
 * getResult returns it. Subclasses fix both in their no-argument constructors.
 */
package cz.jalleria.mobile_id.network.soap.response;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * A SOAP reply that holds a single result element, given by its name and the class ksoap2 builds
 * it as.
 */
public abstract class ResultResponse<T> implements KvmSerializable {

    private final Class<T> resultType;
    private final String resultName;

    T result;

    ResultResponse(Class<T> resultType, String resultName) {
        this.resultType = resultType;
        this.resultName = resultName;
    }

    @Override
    public Object getProperty(int index) {
        return index == 0 ? result : null;
    }

    @Override
    public int getPropertyCount() {
        return 1;
    }

    @Override
    public void setProperty(int index, Object value) {
        if (index == 0) {
            // Class.cast throws ClassCastException when ksoap2 passes a value of another type;
            // other indexes are ignored, and result stays null until index 0 is set.
            result = resultType.cast(value);
        }
    }

    @Override
    public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
        if (index == 0) {
            info.type = resultType;
            info.name = resultName;
        }
    }

    public T getResult() {
        return result;
    }
}
