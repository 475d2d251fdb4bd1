/*
 * Holds one LangResponse, set only by the constructor, giving it a class of its own.
 */
package cz.jalleria.mobile_id.events.error;

import cz.jalleria.mobile_id.network.soap.response.LangResponse;

public class ResponseWrapper {
    LangResponse info;

    public ResponseWrapper(LangResponse info) {
        this.info = info;
    }

    public LangResponse getInfo() {
        return info;
    }
}
