/*
 * Shared helpers for the APDU handlers. buildHeader assembles a 12-byte block made of a fixed
 * prefix, the current Unix time and the packed IMEI digits. passThrough returns a command
 * unchanged. The two parse methods wrap raw bytes in an IdentityResponse or CounterResponse,
 * logging the error and returning null when construction throws.
 */
package cz.jalleria.mobile_id.nfc.cardemulation.apdu;

import android.content.Context;
import android.util.Log;

import java.nio.ByteBuffer;

import cz.jalleria.mobile_id.codec.HexUtils;
import cz.jalleria.mobile_id.nfc.cardemulation.response.CounterResponse;
import cz.jalleria.mobile_id.nfc.cardemulation.response.IdentityResponse;
import cz.jalleria.mobile_id.settings.AppPrefs;

public class ApduUtils {
    private static final String TAG = ApduUtils.class.getSimpleName();

    protected static byte[] buildHeader(Context context) {
        long epochTime = System.currentTimeMillis() / 1000;

        // fetch IMEI
        byte[] imei = new byte[7];
        String tmp = AppPrefs.getImei(context);
        // Only the first 14 digits are used; a missing or shorter value leaves the IMEI field as
        // seven zero bytes.
        if (tmp != null && tmp.length() >= 14) {
            tmp = tmp.substring(0, 14);
            long l = Long.parseLong(tmp);

            final ByteBuffer bb = ByteBuffer.allocate(Long.SIZE / Byte.SIZE);
            bb.putLong(l);
            byte[] tmpIMEI = bb.array();

            // 14 decimal digits stay below 2^56, so the low seven bytes of the big-endian long
            // hold the whole number; reversing them then puts it low byte first.
            System.arraycopy(tmpIMEI, tmpIMEI.length - imei.length, imei, 0, imei.length); // 7 last
            imei = HexUtils.reverse(imei);
        }

        // prefix: 1byte, timestamp: 4bytes, imei: 7bytes (12bytes in total)
        byte[] ret = new byte[12];

        // the first byte is a fixed prefix
        byte prefix = 1;
        ret[0] = prefix;

        // put the timestamp (little-endian)
        ret[1] = (byte) (epochTime & 0xff);
        ret[2] = (byte) ((epochTime >> 8) & 0xff);
        ret[3] = (byte) ((epochTime >> 16) & 0xff);
        ret[4] = (byte) ((epochTime >> 24) & 0xff);

        // put IMEI
        System.arraycopy(imei, 0, ret, 5, imei.length);

        return ret;
    }

    protected static byte[] passThrough(byte[] apdu) {
        return apdu;
    }

    protected static IdentityResponse parseResponse(byte[] apdu) {
        IdentityResponse response = null;

        try {
            response = new IdentityResponse(apdu);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }

        return response;
    }

    protected static CounterResponse parseCommand(byte[] apdu) {
        CounterResponse command = null;

        try {
            command = new CounterResponse(apdu);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }

        return command;
    }
}
