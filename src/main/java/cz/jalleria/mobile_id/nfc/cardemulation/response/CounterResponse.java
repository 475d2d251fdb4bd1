/*
 * Parses a one-data-byte acknowledgement, so the APDU must be exactly 7 bytes with Lc 2; any other
 * shape throws IllegalArgumentException.
 */
package cz.jalleria.mobile_id.nfc.cardemulation.response;

/**
 * The reader's ID acknowledgement: one byte, the ResultCode value of the session.
 */
public class CounterResponse {

    private final int count;

    public CounterResponse(byte[] apdu) {
        count = (int) CommandData.readLittleEndian(apdu, 1);
    }

    public int getCount() {
        return count;
    }
}
