package cz.jalleria.mobile_id.codec;

public class Crc32 {
    /**
     * Bitwise CRC-32 with reflected polynomial 0xEDB88320, start value 0xFFFFFFFF and inverted
     * result; empty input returns 0.
     */
    public static int compute(final byte[] input) {
        int crc32 = 0xffffffff;

        for (byte b : input) {
            int n = (b ^ crc32) & 0xff;

            for (int i = 0; i < 8; i++) {
                if ((n & 1) == 1) {
                    n = (n >>> 1) ^ 0xedb88320;
                } else {
                    n = n >>> 1;
                }
            }

            crc32 = (crc32 >>> 8) ^ n;
        }

        // the final value is inverted
        return crc32 ^ 0xffffffff;
    }

}
