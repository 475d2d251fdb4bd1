package cz.jalleria.mobile_id.data.type;

import android.content.Context;

import cz.jalleria.mobile_id.codec.Crc32;
import cz.jalleria.mobile_id.codec.HexUtils;
import cz.jalleria.mobile_id.data.model.IdEntry;
import cz.jalleria.mobile_id.data.model.Pin;
import cz.jalleria.mobile_id.settings.AppPrefs;

import java.nio.ByteBuffer;
import java.security.InvalidParameterException;
import java.util.Random;

/**
 * Builds 29-byte ID packets and their 32-byte encoded form. Packet layout: byte 0 type, bytes 1-7
 * IMEI value, byte 8 PRTC, bytes 9-11 counter, bytes 13 onward package data.
 */
public class IdFactory {

    private static final String TAG = IdFactory.class.getSimpleName();

    /**
     * Create free ID entry
     *
     * @param imei Phone IMEI (14 most significant digits)
     * @return New free ID
     */
    public static IdEntry createFreeId(String imei) {
        // Stays null, and is returned as null, when the IMEI is missing or shorter than 14
        // characters.
        IdEntry entry = null;
        // Check
        if (imei != null && imei.length() >= 14) {
            // Prepare payload
            long l = Long.parseLong(imei.substring(0, 14));
            // Only the first 14 digits are used, so a 15-digit IMEI loses its last digit.
            // Non-digit characters make parseLong throw. The largest value, 99999999999999, is
            // below 2^48, so 7 bytes hold it.
            ByteBuffer timestampBuffer = ByteBuffer.allocate(Long.SIZE / Byte.SIZE);
            timestampBuffer.putLong(l);
            byte[] tBuffer = timestampBuffer.array();
            byte[] tmpT = new byte[7]; // More significant bytes are zero so we need only 7)
            System.arraycopy(tBuffer, tBuffer.length - tmpT.length, tmpT, 0, tmpT.length);
            byte[] packetT = HexUtils.reverse(tmpT);
            // For a free ID, bytes 12-28 stay zero.
            byte[] packet = new byte[29];
            ByteBuffer counterBuffer = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE);
            counterBuffer.putInt(0);
            byte[] cBuffer = counterBuffer.array();
            // Counter 0 gives three zero bytes.
            byte[] tmpC = new byte[3]; // More significant bytes are zero so we need only 3)
            System.arraycopy(cBuffer, cBuffer.length - tmpC.length, tmpC, 0, tmpC.length);
            byte[] packetC = HexUtils.reverse(tmpC);
            packet[0] = 0x01; // Set ID TYPE
            System.arraycopy(packetT, 0, packet, 1, packetT.length);
            packet[8] = 0x00; // Set PRTC
            System.arraycopy(packetC, 0, packet, 9, packetC.length);
            Long now = System.currentTimeMillis();
            entry = new IdEntry(packet, null, "FREE ID", IdType.FREE_ID, null, true, now, now, null);
        }
        return entry;
    }

    /**
     * Renew package id
     *
     * @param oldEntry Old data
     * @param newTwoC New package data (16 or 32 bytes; the packet holds its first 16)
     * @param context  Application context
     * @param cert     Certificate
     * @return Renewed ID entry
     */
    public static IdEntry renewId(IdEntry oldEntry, byte[] newTwoC, Context context, byte[] cert) {
        byte[] packetData;
        // Only 16 or 32 bytes are accepted; any other length throws.
        if ((newTwoC.length == 16 || newTwoC.length == 32)) {
            // Prepare payload
            String imei = AppPrefs.getImei(context);
            // Stays null when the stored IMEI is unusable, and the renewed entry then has a null
            // payload.
            byte[] packet = null;
            if (imei != null && imei.length() >= 14) {
                long l = Long.parseLong(imei.substring(0, 14));
                ByteBuffer timestampBuffer = ByteBuffer.allocate(Long.SIZE / Byte.SIZE);
                timestampBuffer.putLong(l);
                byte[] tBuffer = timestampBuffer.array();
                byte[] tmpT = new byte[7]; // More significant bytes are zero so we need only 7)
                System.arraycopy(tBuffer, tBuffer.length - tmpT.length, tmpT, 0, tmpT.length);
                byte[] packetT = HexUtils.reverse(tmpT);
                packet = new byte[29];
                ByteBuffer counterBuffer = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE);
                counterBuffer.putInt(0);
                byte[] cBuffer = counterBuffer.array();
                byte[] tmpC = new byte[3]; // More significant bytes are zero so we need only 3)
                System.arraycopy(cBuffer, cBuffer.length - tmpC.length, tmpC, 0, tmpC.length);
                byte[] packetC = HexUtils.reverse(tmpC);
                packet[0] = 0x01; // Set ID TYPE
                System.arraycopy(packetT, 0, packet, 1, packetT.length);
                packet[8] = 0x00; // Set PRTC
                System.arraycopy(packetC, 0, packet, 9, packetC.length);
                System.arraycopy(newTwoC, 0, packet, 13, packet.length - 13);
            }
            packetData = packet;
        } else {
            throw new InvalidParameterException("Data package length does not conform protocol!");
        }
        Long now = System.currentTimeMillis();
        // Keeps label, type, business ID and validFrom from the old entry. validUntil becomes now,
        // and the certificate is replaced.
        return new IdEntry(packetData, null, oldEntry.getLabel(), oldEntry.getIdType(), oldEntry.getBusinessId(),
                true, oldEntry.getValidFrom(), now, cert);
    }

    /**
     * Title: Set counter to package known as PIN
     * Description: Replace placeholder bytes in the data package with specific counter
     *
     * @param packet Data package to be enabled
     * @param counter Integer counter (0 - 65535); Replacing placeholder bytes in the package
     * @return Operational data package known as PIN
     */
    public static byte[] withCounter(byte[] packet, int counter) {
        // A counter of at most 65535 keeps the top byte of the 3-byte field zero.
        if (packet.length != 29 || (counter < 0 || counter > 65535)) {
            throw new IllegalArgumentException();
        }
        // Prepare new
        byte[] c = new byte[packet.length];
        // Copy old packet data and add counter to payload
        System.arraycopy(packet, 0, c, 0, packet.length);
        ByteBuffer counterBuffer = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE);
        counterBuffer.putInt(counter);
        byte[] cBuffer = counterBuffer.array();
        byte[] tmpC = new byte[3]; // More significant bytes are zero so we need only 3)
        System.arraycopy(cBuffer, cBuffer.length - tmpC.length, tmpC, 0, tmpC.length);
        byte[] packetC = HexUtils.reverse(tmpC);
        System.arraycopy(packetC, 0, c, 9, packetC.length);
        return c;
    }

    /**
     * Title: Enable package
     * Description: Add counter bytes if needed and add CRC bytes
     *
     * @param packet Data package
     * @param context Application context
     * @return Operational data package
     */
    public static byte[] encodePacket(byte[] packet, Context context) {
        if (packet.length != 29) {
            throw new IllegalArgumentException();
        }
        // Get existing PIN
        Pin pin = AppPrefs.loadPin(context);
        byte[] p;
        long now = System.currentTimeMillis();
        // The stored counter is used only strictly inside the PIN's validity window; outside it,
        // or with no PIN, the counter is 0.
        if (pin != null && (pin.getValidFrom() < now && pin.getValidUntil() > now)) {
            p = withCounter(packet, pin.getCounter());
        } else {
            p = withCounter(packet, 0);
        }
        // Prepare new packet
        // 1 random header byte, 29 packet bytes and 2 CRC bytes make 32.
        byte[] temp = new byte[32];
        // Copy packet data
        System.arraycopy(p, 0, temp, 1, p.length);
        // Random header byte
        Random rand = new Random();
        // A fresh header byte means two encodings of the same packet usually differ.
        temp[0] = (byte) rand.nextInt(256);
        // Compute CRC
        byte[] r = new byte[temp.length - 2];
        System.arraycopy(temp, 0, r, 0, r.length);
        // Append CRC at the end of package
        int crc = Crc32.compute(r);
        // Only the low 16 bits of the CRC are kept, low byte first: crc 0x1234ABCD gives 0xCD,
        // 0xAB.
        temp[30] = (byte) (crc & 0x000000FF);
        temp[31] = (byte) ((crc >> 8) & 0x000000FF);
        return temp;
    }
}
