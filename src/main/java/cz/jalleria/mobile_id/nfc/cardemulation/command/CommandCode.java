/*
 * Names the one-byte command codes; a PUT DATA command carries one after Lc, and the card's
 * answers begin with one, as 0x01 and 0x03 in the tests show.
 */
package cz.jalleria.mobile_id.nfc.cardemulation.command;

/**
 * The byte after Lc in a PUT DATA command, and the first byte of a wrapped response.
 */
public enum CommandCode {

    CMD_APP_VER((byte) 0x01),
    CMD_KEY((byte) 0x02),
    CMD_ID_ENC((byte) 0x03),
    CMD_ID_ACK((byte) 0x04);

    private final byte value;

    CommandCode(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }
}
