/*
 * Holds one NewIdResponse, set only by the constructor, so it can travel as a class of its own.
 */
package cz.jalleria.mobile_id.events.error;

import cz.jalleria.mobile_id.network.soap.response.NewIdResponse;

public class RequestWrapper {
    NewIdResponse request;

    public RequestWrapper(NewIdResponse request) {
        this.request = request;
    }

    public NewIdResponse getRequest() {
        return request;
    }
}
