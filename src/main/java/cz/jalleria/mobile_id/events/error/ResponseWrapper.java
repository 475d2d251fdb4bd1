package cz.jalleria.mobile_id.events.error;

/**
 * A separate wrapper class, because the bus matches events by exact class.
 */
public class ResponseWrapper {
    cz.jalleria.mobile_id.network.soap.response.LangResponse info;

    public ResponseWrapper(cz.jalleria.mobile_id.network.soap.response.LangResponse info) {
        this.info = info;
    }

    public cz.jalleria.mobile_id.network.soap.response.LangResponse getInfo() {
        return info;
    }
}
