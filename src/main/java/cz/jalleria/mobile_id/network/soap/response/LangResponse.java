package cz.jalleria.mobile_id.network.soap.response;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Reply of GetDataWithLang, holding the GetDataWithLangResult element.
 */
public class LangResponse implements KvmSerializable {

    LangResultData result;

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
            result = (LangResultData) value;
        }
    }

    @Override
    public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
        if (index == 0) {
            info.type = LangResultData.class;
            info.name = "GetDataWithLangResult";
        }
    }

    public LangResultData getResult() {
        return result;
    }
}
