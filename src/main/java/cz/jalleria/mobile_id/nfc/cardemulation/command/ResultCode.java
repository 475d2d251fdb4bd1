/*
 * Maps session results 0 to 7 to names; MainActivity and MainPresenter compare ints from intents
 * and sessions with values such as ZERO_PIN (3) and WRONG_PIN (4).
 */
package cz.jalleria.mobile_id.nfc.cardemulation.command;

/**
 * Result of a card session, as the reader reports it in the ID acknowledgement.
 */
public enum ResultCode {

    SUCCESS(0),
    COMMUNICATION_FAIL(1),
    IDENTITY_FAIL(2),
    ZERO_PIN(3),
    WRONG_PIN(4),
    ID_REFUSED(5),
    TOO_MANY_FREE(6),
    REMOVE_DEVICE(7);

    private final int value;

    ResultCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for a value no result has.
     */
    public static ResultCode getByValue(int value) {
        // Linear scan over the eight constants: getByValue(4) returns WRONG_PIN, and getByValue(9)
        // falls through to null, which callers must check.
        for (ResultCode code : values()) {
            if (code.value == value) {
                return code;
            }
        }
        return null;
    }
}
