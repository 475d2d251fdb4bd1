package cz.jalleria.mobile_id.network.soap.response;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Reply of GetNewId, holding the GetNewIdResult element.
 */
public class NewIdResponse implements KvmSerializable {

    IdResultData result;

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
            result = (IdResultData) value;
        }
    }

    @Override
    public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
        if (index == 0) {
            info.type = IdResultData.class;
            info.name = "GetNewIdResult";
        }
    }

    public IdResultData getResult() {
        return result;
    }
}
