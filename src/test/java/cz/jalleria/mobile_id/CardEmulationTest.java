/*
 * Tests the emulated card end to end. Each test starts from saved FREE, standard and business IDs
 * and binds CardService, then talks to it through a Messenger the way the NFC stack talks to a
 * HostApduService. Answers, direct or sent later, land in one queue, and session and link-loss
 * events from the card bus land in events. The tests follow the SELECT, key, ID and
 * acknowledgement exchange and its refusals, decrypting ID packets with each ID's certificate and
 * checking counter and CRC.
 */
package cz.jalleria.mobile_id;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.os.IMessenger;
import android.os.Message;
import android.os.Messenger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import cz.jalleria.mobile_id.codec.HexUtils;
import cz.jalleria.mobile_id.data.model.IdEntry;
import cz.jalleria.mobile_id.data.model.Pin;
import cz.jalleria.mobile_id.data.type.IdFactory;
import cz.jalleria.mobile_id.nfc.cardemulation.CardService;
import cz.jalleria.mobile_id.nfc.cardemulation.apdu.HceApduHandler;
import cz.jalleria.mobile_id.nfc.cardemulation.bus.EventBus;
import cz.jalleria.mobile_id.nfc.cardemulation.bus.model.LinkLossEvent;
import cz.jalleria.mobile_id.nfc.cardemulation.bus.model.CardSession;
import cz.jalleria.mobile_id.nfc.cardemulation.command.ResultCode;
import cz.jalleria.mobile_id.settings.AppPrefs;
import cz.jalleria.mobile_id.ui.activities.SplashActivity;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives CardService as the NFC stack does: binds it, sends command APDUs with a reply messenger
 * and reads the direct and the asynchronous answers from it.
 */
@RunWith(RobolectricTestRunner.class)
public class CardEmulationTest {

    // HostApduService's message codes and bundle key, as the NFC stack uses them.
    static final int MSG_COMMAND_APDU = 0;
    /**
     * Its arg1 carries the deactivation reason, as linkLossPostsItsEvent sends it.
     */
    static final int MSG_DEACTIVATED = 2;

    static final String IMEI = "35123456789012";
    /**
     * Must equal the IV the card encrypts with, or decodeId yields different bytes and
     * assertEncodes fails.
     */
    static final byte[] IV = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
    /**
     * SELECT by AID with Lc 0x10, followed by the app's AID taken from HceApduHandler.aid.
     */
    static final byte[] SELECT = HexUtils.fromHex("00A4040010" + HexUtils.toHex(HceApduHandler.aid));

    Application app = RuntimeEnvironment.getApplication();
    ServiceController<CardService> service;
    Messenger card;
    /**
     * Shared by all sends: every answer the reader messenger receives, in arrival order.
     */
    LinkedBlockingQueue<byte[]> answers = new LinkedBlockingQueue<>();
    /** The NFC stack's end, in its own process: it takes each answer as a copy. */
    Messenger reader = new Messenger(new IMessenger.Stub() {
        @Override
        public void send(Message msg) {
            answers.add(msg.getData().getByteArray("data"));
        }
    });
    /**
     * Filled by the card bus subscriptions made in bindCard; tests wait on it for asynchronous
     * events.
     */
    List<Object> events = new ArrayList<>();
    List<Disposable> subscriptions = new ArrayList<>();
    IdEntry standard;
    IdEntry business;

    @Before
    @SuppressWarnings("unchecked")
    public void bindCard() throws Exception {
        TestHost.install();
        AppPrefs.setTermsAgreed(true, app);
        AppPrefs.setImei(IMEI, app);
        AppPrefs.saveIdentity(IdFactory.createFreeId(IMEI), app);
        // Built through IdFactory.renewId from blank 48-byte entries and fixed 16-byte arrays from
        // bytes(), so every run produces the same IDs.
        standard = IdFactory.renewId(IdEntry.create(new byte[48], null, 0L, 1L, 1L, null), bytes(16, 0x20), app, bytes(16, 0x40));
        // Differs by the 4242 passed to IdEntry.create, the value the first test sends as its key
        // to choose this ID.
        business = IdFactory.renewId(IdEntry.create(new byte[48], null, 4242L, 1L, 1L, null), bytes(16, 0x60), app, bytes(16, 0x70));
        AppPrefs.saveIdentity(standard, app);
        AppPrefs.saveIdentity(business, app);

        // create runs onCreate; onBind with the HostApduService action returns the binder that the
        // Messenger wraps.
        service = Robolectric.buildService(CardService.class).create();
        card = new Messenger(service.get().onBind(new Intent(HostApduService.SERVICE_INTERFACE)));
        // Raw Class types let one loop subscribe both event classes with one consumer.
        for (Class type : new Class[]{CardSession.class, LinkLossEvent.class}) {
            subscriptions.add(EventBus.getInstance().subscribe((Class<Object>) type, new Consumer<Object>() {
                @Override
                public void accept(Object event) {
                    events.add(event);
                }
            }));
        }
        // Ends any session an earlier test left open.
        assertArrayEquals(sw(0x6A, 0x82), send("00A4040007A0000000000000"));
    }

    @After
    public void unbind() {
        // Disposed so events from later work do not reach this instance's list.
        EventBus.getInstance().dispose(subscriptions);
        service.destroy();
    }

    /**
     * bytes(4, 0x10) gives 10 11 12 13; values past 0xFF wrap in the byte cast.
     */
    static byte[] bytes(int count, int first) {
        byte[] out = new byte[count];
        for (int i = 0; i < count; i++) {
            out[i] = (byte) (first + i);
        }
        return out;
    }

    static byte[] sw(int sw1, int sw2) {
        return new byte[]{(byte) sw1, (byte) sw2};
    }

    byte[] send(String hex) throws Exception {
        return send(HexUtils.fromHex(hex));
    }

    /** Sends a command APDU and returns the first answer the card gives, direct or later. */
    byte[] send(byte[] apdu) throws Exception {
        Message msg = Message.obtain(null, MSG_COMMAND_APDU);
        Bundle data = new Bundle();
        data.putByteArray("data", apdu);
        msg.setData(data);
        // replyTo is where the card sends its answers, direct or asynchronous.
        msg.replyTo = reader;
        card.send(msg);
        TestHost.await(() -> !answers.isEmpty());
        // Takes the head of the queue, so each send consumes one answer and tests must send in
        // step with the card.
        return answers.poll();
    }

    /** The 32-byte encoded ID of an ID_ENC answer, each half decrypted with the certificate. */
    static byte[] decodeId(byte[] answer, byte[] certificate) throws Exception {
        // Checks the layout: code 0x03 (CMD_ID_ENC), length 32, ciphertext at bytes 2..33 and
        // status 90 00 at 34..35, 36 bytes in all.
        assertEquals(0x03, answer[0]);
        assertEquals(32, answer[1]);
        assertArrayEquals(sw(0x90, 0x00), Arrays.copyOfRange(answer, 34, 36));
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        byte[] plain = new byte[32];
        // Each 16-byte half is decrypted on its own with the cipher reset to the same IV, so the
        // halves are not chained; decrypting all 32 bytes at once would alter the second half.
        for (int half = 0; half < 2; half++) {
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(certificate, "AES"), new IvParameterSpec(IV));
            System.arraycopy(cipher.doFinal(answer, 2 + 16 * half, 16), 0, plain, 16 * half, 16);
        }
        return plain;
    }

    /** Checks the packet and the counter, and the standard CRC-32 trailer a reader checks. */
    static void assertEncodes(IdEntry entry, int counter, byte[] encoded) {
        // Byte 0 is not checked; bytes 1..29 must equal the payload with the counter applied by
        // IdFactory.withCounter.
        assertArrayEquals(IdFactory.withCounter(entry.getPayload(), counter), Arrays.copyOfRange(encoded, 1, 30));
        CRC32 crc = new CRC32();
        crc.update(encoded, 0, 30);
        // The trailer is the CRC-32 of bytes 0..29, low byte first, cut to two bytes: a CRC of
        // 0x1234ABCD gives CD, then AB.
        assertEquals((byte) crc.getValue(), encoded[30]);
        assertEquals((byte) (crc.getValue() >> 8), encoded[31]);
    }

    @Test
    public void readerGetsTheBusinessIdChosenByItsKeyAndTheSessionEndsWithSuccess() throws Exception {
        long now = System.currentTimeMillis();
        // A PIN valid from a second ago to a minute ahead, so the ID must carry counter 1234.
        AppPrefs.savePin(new Pin(1234, now - 1000, now + 60000), app);

        // The SELECT answer is the app-version packet: code 0x01, length 12, a 1 at byte 2, bytes
        // 1..7 of the FREE ID payload at 7..13, then 90 00, 16 bytes in all.
        byte[] header = send(SELECT);
        assertEquals(0x01, header[0]);
        assertEquals(12, header[1]);
        assertEquals(1, header[2]);
        assertArrayEquals(Arrays.copyOfRange(IdFactory.createFreeId(IMEI).getPayload(), 1, 8), Arrays.copyOfRange(header, 7, 14));
        assertArrayEquals(sw(0x90, 0x00), Arrays.copyOfRange(header, 14, 16));

        // Key 4242 (little endian) chooses the business ID; the answer comes asynchronously.
        byte[] id = send("00DA00000502" + "92100000");
        // The send above is PUT DATA with Lc 5 and code 0x02, whose data 92 10 00 00 reads as
        // 0x1092; decrypting with the business certificate and finding counter 1234 proves both
        // the choice and the PIN.
        assertEncodes(business, 1234, decodeId(id, business.getCertificate()));

        // Acknowledgement with code 0x04 and result 00, SUCCESS; the card answers 90 00 directly,
        // and the session event follows.
        assertArrayEquals(sw(0x90, 0x00), send("00DA0000020400"));
        TestHost.await(() -> !events.isEmpty());
        CardSession session = (CardSession) events.get(0);
        assertEquals(ResultCode.SUCCESS, session.getResultCode());
        assertEquals(business.getLabel(), session.getIdentity().getLabel());
        // A successful session consumes the stored PIN.
        assertNull(AppPrefs.loadPin(app));
        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The title is checked against the English resource text.
        assertEquals("ID sent", shadowOf(notifications.get(0)).getContentTitle());
    }

    @Test
    public void anotherKeyGetsTheStandardIdWithoutPin() throws Exception {
        send(SELECT);
        // Data 07 00 00 00 reads as key 7, not the business ID's 4242.
        byte[] id = send("00DA00000502" + "07000000");
        // No PIN is saved in this test, so the expected counter is 0.
        assertEncodes(standard, 0, decodeId(id, standard.getCertificate()));
    }

    @Test
    public void wrongPinResultShowsTheErrorNotification() throws Exception {
        send(SELECT);
        send("00DA00000502" + "07000000");

        // Result byte 04 is WRONG_PIN; the card still answers 90 00 and reports the result through
        // a notification.
        assertArrayEquals(sw(0x90, 0x00), send("00DA0000020404"));

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("ID not sent", shadowOf(notification).getContentTitle());
        // The text joins the chosen identity's label with the wrong-PIN message.
        assertEquals(standard.getLabel() + ": wrong or missing PIN.", shadowOf(notification).getContentText());
    }

    @Test
    public void malformedCommandsAnswerTheirStatusWords() throws Exception {
        // Three bytes are too short for a header and get the unknown-header answer.
        assertArrayEquals("short APDU", sw(0x6D, 0x00), send("00A404"));
        assertArrayEquals("unknown header", sw(0x6D, 0x00), send("00B0000001FF"));
        assertArrayEquals("AID too short", sw(0x67, 0x00), send("00A4040003A00000"));
        // A key command before any SELECT fails with 64 00, the execution error.
        assertArrayEquals("key before select", sw(0x64, 0x00), send("00DA00000502" + "07000000"));
        // Each error ends the session, so a new SELECT precedes every following case.
        send(SELECT);
        // Code 0x09 is not a CommandCode.
        assertArrayEquals("unsupported command", sw(0x6A, 0x81), send("00DA00000209FF"));
        send(SELECT);
        // Lc 3 makes an 8-byte APDU, but a key needs 10 bytes with Lc 5, so CommandData rejects
        // it.
        assertArrayEquals("bad key data", sw(0x6A, 0x80), send("00DA000003020700"));
        // The error ended the session, so this acknowledgement is refused like one sent before
        // SELECT.
        assertArrayEquals("acknowledgement after an error", sw(0x64, 0x00), send("00DA0000020400"));
        send(SELECT);
        // Lc 0 leaves no command code to read.
        assertArrayEquals("command without data", sw(0x6A, 0x81), send("00DA000000"));
        send(SELECT);
        // Lc 1 holds only the code 04 and no result byte, while an acknowledgement needs 7 bytes
        // with Lc 2.
        assertArrayEquals("bad acknowledgement", sw(0x6A, 0x80), send("00DA00000104"));
    }

    @Test
    public void linkLossPostsItsEvent() throws Exception {
        send(SELECT);

        // MSG_DEACTIVATED with DEACTIVATION_LINK_LOSS in arg1, the message the stack sends when
        // the reader's field is lost.
        Message msg = Message.obtain(null, MSG_DEACTIVATED, HostApduService.DEACTIVATION_LINK_LOSS, 0);
        card.send(msg);

        TestHost.await(() -> !events.isEmpty());
        assertTrue(events.get(0) instanceof LinkLossEvent);
    }

    @Test
    public void withoutAgreedTermsTheCardRefusesAndOpensTheTerms() throws Exception {
        AppPrefs.setTermsAgreed(false, app);

        // Refused with 6A 82, the same answer as for an unknown AID.
        assertArrayEquals(sw(0x6A, 0x82), send(SELECT));

        // The terms screen is started from the application, not from an activity, so the check
        // reads the application's shadow.
        TestHost.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLockedScreenRefusesUnlessLockedIdentificationIsOn() throws Exception {
        // Robolectric's keyguard shadow now reports restricted input, which the card treats as a
        // locked screen.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        assertArrayEquals(sw(0x6A, 0x82), send(SELECT));

        AppPrefs.setLockedIdentification(true, app);
        // With the setting on, SELECT returns the 0x01 app-version packet again.
        assertEquals(0x01, send(SELECT)[0]);
    }
}
