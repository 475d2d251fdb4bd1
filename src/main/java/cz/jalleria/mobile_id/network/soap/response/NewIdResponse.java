/*
 * Binds ResultResponse to the GetNewIdResult element, which ksoap2 builds as IdResultData.
 */
package cz.jalleria.mobile_id.network.soap.response;

/**
 * Reply of GetNewId, holding the GetNewIdResult element.
 */
public class NewIdResponse extends ResultResponse<IdResultData> {

    public NewIdResponse() {
        super(IdResultData.class, "GetNewIdResult");
    }
}
