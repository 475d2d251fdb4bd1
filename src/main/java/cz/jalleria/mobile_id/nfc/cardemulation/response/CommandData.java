/*
 * Shared parser for the reply classes in this package, which pass the data length they expect.
 */
package cz.jalleria.mobile_id.nfc.cardemulation.response;

/**
 * Reads the data of a PUT DATA command: header (4 bytes), Lc, command code, then Lc - 1 data
 * bytes. Throws IllegalArgumentException when the lengths do not agree.
 */
class CommandData {

    static long readLittleEndian(byte[] apdu, int dataLength) {
        if (apdu == null || apdu.length != 6 + dataLength || (apdu[4] & 0xFF) != dataLength + 1) {
            throw new IllegalArgumentException("Command data must be " + dataLength + " bytes");
        }
        long value = 0;
        // Walks from the last data byte down, so the first byte ends least significant: 92 10 00
        // 00 gives 0x1092, which is 4242.
        for (int i = dataLength - 1; i >= 0; i--) {
            value = (value << 8) | (apdu[6 + i] & 0xFF);
        }
        return value;
    }
}
