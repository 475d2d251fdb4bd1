package cz.jalleria.mobile_id.nfc.cardemulation.bus.model;

import cz.jalleria.mobile_id.data.model.IdEntry;
import cz.jalleria.mobile_id.nfc.cardemulation.command.ResultCode;

/**
 * Pairs a ResultCode with the identity it concerns; both are set only in the constructor.
 */
public class CardSession {
    private IdEntry identity;

    private ResultCode resultCode;

    public CardSession(ResultCode resultCode, IdEntry identity) {
        this.resultCode = resultCode;
        this.identity = identity;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    public IdEntry getIdentity() {
        return identity;
    }
}
