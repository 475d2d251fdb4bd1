/*
 * Byte-array helpers for hex text and byte order. They encode to two-digit uppercase hex and
 * decode it back, reverse an array in place, and write a dash-separated hex dump to the error log
 * under the caller's tag.
 */
package cz.jalleria.mobile_id.codec;

import android.util.Log;

public class HexUtils {
    private static final String TAG = HexUtils.class.getSimpleName();

    static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    /**
     * Swaps elements from both ends toward the middle, changing and returning the same array; null
     * comes back unchanged, and lengths 0 or 1 never enter the loop.
     */
    public static byte[] reverse(byte[] array) {
        if (array != null) {
            int i = 0;
            int j = array.length - 1;
            byte tmp;

            while (j > i) {
                tmp = array[j];
                array[j] = array[i];
                array[i] = tmp;

                j--;
                i++;
            }
        }

        return array;
    }

    public static void logBytes(String tag, byte[] bytes) {
        if (bytes == null) {
            Log.e(tag, "null bytes");
        } else {
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // Each byte becomes two uppercase digits plus a dash, so {0x0A, -1} logs as
                // "0A-FF-", with the trailing dash kept.
                builder.append(String.format("%02X-", b));
            }

            Log.e(tag, String.format("%s", builder.toString()));
        }
    }

    public static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X", b));
        }

        return builder.toString();
    }

    public static byte[] fromHex(String hex) {
        int len = hex.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // The first digit is the high nibble, so "A5" gives (10 << 4) + 5 = 165, stored as
            // byte -91.
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                    + Character.digit(hex.charAt(i+1), 16));
        }

        return data;
    }
}
