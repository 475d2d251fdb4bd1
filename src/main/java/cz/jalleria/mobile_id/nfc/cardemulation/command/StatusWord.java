/*
 * Keeps each status word as its SW1 and SW2 bytes. The constructor takes ints so literals such as
 * 0x90 need no cast, and getValue copies the array so the constant stays unchanged.
 */
package cz.jalleria.mobile_id.nfc.cardemulation.command;

/**
 * ISO 7816-4 status words the card answers.
 */
public enum StatusWord {

    SELECT_OK_SW(0x90, 0x00),
    EXECUTION_ERROR_SW(0x64, 0x00),
    AID_WRONG_LENGTH_SW(0x67, 0x00),
    INCORRECT_PARAMS_DATA_SW(0x6A, 0x80),
    FUNCTION_NOT_SUPPORTED_SW(0x6A, 0x81),
    APPLET_SELECT_FAILED_SW(0x6A, 0x82),
    FILE_OVERSIZED_CMD_SW(0x6A, 0x84),
    UNKNOWN_APDU_HEADER(0x6D, 0x00);

    private final byte[] value;

    StatusWord(int sw1, int sw2) {
        this.value = new byte[]{(byte) sw1, (byte) sw2};
    }

    public byte[] getValue() {
        return value.clone();
    }
}
