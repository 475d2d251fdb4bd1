package cz.jalleria.mobile_id.events.error;

/**
 * A separate wrapper class, because the bus matches events by exact class, not by subtype.
 */
public class RequestWrapper {
    cz.jalleria.mobile_id.network.soap.response.NewIdResponse request;

    public RequestWrapper(cz.jalleria.mobile_id.network.soap.response.NewIdResponse request) {
        this.request = request;
    }

    public cz.jalleria.mobile_id.network.soap.response.NewIdResponse getRequest() {
        return request;
    }
}
