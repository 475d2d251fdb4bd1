/*
 * Binds ResultResponse to the GetDataWithLangResult element, which ksoap2 builds as
 * LangResultData.
 */
package cz.jalleria.mobile_id.network.soap.response;

/**
 * Reply of GetDataWithLang, holding the GetDataWithLangResult element.
 */
public class LangResponse extends ResultResponse<LangResultData> {

    public LangResponse() {
        super(LangResultData.class, "GetDataWithLangResult");
    }
}
