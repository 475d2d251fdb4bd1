/*
 * Parses the key command with four data bytes, so it needs a 10-byte APDU with Lc 5; the unsigned
 * key, 0 to 2^32 - 1, is held in a long.
 */
package cz.jalleria.mobile_id.nfc.cardemulation.response;

/**
 * The reader's key command: a 4-byte little-endian key hash, which a business ID matches with its
 * business ID.
 */
public class IdentityResponse {

    private final long key;

    public IdentityResponse(byte[] apdu) {
        key = CommandData.readLittleEndian(apdu, 4);
    }

    public long getKey() {
        return key;
    }
}
