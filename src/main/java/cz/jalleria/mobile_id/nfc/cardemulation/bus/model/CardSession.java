package cz.jalleria.mobile_id.nfc.cardemulation.bus.model;

import cz.jalleria.mobile_id.data.model.IdEntry;
import cz.jalleria.mobile_id.nfc.cardemulation.command.ResultCode;

/**
 * Pairs a ResultCode with the contact it concerns; both are set only in the constructor.
 */
public class CardSession {
    private IdEntry contact;

    private ResultCode processor;

    public CardSession(ResultCode processor, IdEntry contact) {
        this.processor = processor;
        this.contact = contact;
    }

    public ResultCode getProcessor() {
        return processor;
    }

    public IdEntry getContact() {
        return contact;
    }
}
