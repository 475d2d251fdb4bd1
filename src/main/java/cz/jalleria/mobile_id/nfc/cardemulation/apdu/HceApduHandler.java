/*
 * Answers contactless reader commands as an emulated card: a reader selects the application, sends
 * a key command, receives an encrypted identity and then acknowledges with a result code.
 * processCommand keeps the static state field across calls, so these steps must come in order
 * (select, key, acknowledgement) unless the app is in the background, which skips the state
 * checks. The key command is answered asynchronously by a ResponseWorker thread that picks and
 * encrypts an identity and sends the answer through the HostApduService. handleDeactivated and
 * startWorker cancel workers through a shared lock so that a stale worker never sends.
 */
package cz.jalleria.mobile_id.nfc.cardemulation.apdu;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.util.Log;

import cz.jalleria.mobile_id.R;
import cz.jalleria.mobile_id.data.type.IdType;
import cz.jalleria.mobile_id.data.type.IdFactory;
import cz.jalleria.mobile_id.data.model.IdEntry;
import cz.jalleria.mobile_id.data.security.crypto.AesCipher;
import cz.jalleria.mobile_id.nfc.cardemulation.ApduHandler;
import cz.jalleria.mobile_id.nfc.cardemulation.bus.EventBus;
import cz.jalleria.mobile_id.nfc.cardemulation.bus.model.CardSession;
import cz.jalleria.mobile_id.nfc.cardemulation.bus.model.DeselectedEvent;
import cz.jalleria.mobile_id.nfc.cardemulation.bus.model.LinkLossEvent;
import cz.jalleria.mobile_id.nfc.cardemulation.bus.model.LongPair;
import cz.jalleria.mobile_id.nfc.cardemulation.bus.model.SessionResetEvent;
import cz.jalleria.mobile_id.nfc.cardemulation.bus.model.SessionStartedEvent;
import cz.jalleria.mobile_id.nfc.cardemulation.command.ApduCommand;
import cz.jalleria.mobile_id.nfc.cardemulation.command.CommandCode;
import cz.jalleria.mobile_id.nfc.cardemulation.command.ResultCode;
import cz.jalleria.mobile_id.nfc.cardemulation.command.StatusWord;
import cz.jalleria.mobile_id.nfc.cardemulation.response.CounterResponse;
import cz.jalleria.mobile_id.nfc.cardemulation.response.IdentityResponse;
import cz.jalleria.mobile_id.notification.NotificationHelper;
import cz.jalleria.mobile_id.settings.AppPrefs;
import cz.jalleria.mobile_id.ui.activities.MainActivity;
import cz.jalleria.mobile_id.ui.activities.SplashActivity;
import cz.jalleria.mobile_id.codec.HexUtils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class HceApduHandler implements ApduHandler {


    private static final String TAG = HceApduHandler.class.getSimpleName();

    //Enum states
    static long PHASE_TRANSPARENT_PASSTHROUGH = 1;
    /**
     * These values are stored in both state and phase, and processCommand compares them to decide
     * which command is allowed next.
     */
    static long PHASE_IDENTITY_OUTPUT = 2;
    static long PHASE_DOING_NOTHING = 3;

    /**
     * The 16-byte application identifier that a SELECT command must carry exactly for the session
     * to start.
     */
    public static final byte[] aid = hexToBytes("F0AB5601BAF113523EFF0084EA40AE21");
    static ArrayList<byte[]> pendingResponses = new ArrayList<>();
    /**
     * Zero means no session is open; processCommand and ResponseWorker.run move it forward, and
     * resetState or a completed acknowledgement returns it to zero. Being static, it is shared by
     * all handler instances.
     */
    static long state = 0;
    /**
     * Always reset to PHASE_DOING_NOTHING in the shown code and posted alongside state in a
     * LongPair for the UI.
     */
    static long phase = 0;
    /**
     * Written by a ResponseWorker thread when it encodes an identity, then read by processCommand
     * when the acknowledgement arrives, to build the CardSession event and the notification.
     */
    IdEntry identity;

    /**
     * Guards workers and the active flags, so a cancellation and a worker's send check cannot
     * interleave.
     */
    Object lock = new Object();
    /**
     * Holds running workers; each one removes itself when it finishes, whether or not it sent an
     * answer.
     */
    ArrayList<ResponseWorker> workers = new ArrayList<>();

    /**
     * On link loss, any open session is reset and the UI is told only if state was non-zero. All
     * workers are then marked inactive, so a key answer still being computed is dropped rather
     * than sent over a broken link.
     */
    @Override
    public void handleDeactivated(int reason, Context myContext) {
        if (reason == HostApduService.DEACTIVATION_LINK_LOSS) {
            Log.e(TAG, "DEACTIVATION LINK LOSS");

            if (state != 0) {
                resetState();
                EventBus.getInstance().post(new LinkLossEvent()); //UI -> nfc status link loss
            }

            // Mark jobs as cancelled
            synchronized (lock) {
                for (ResponseWorker rw : workers) {
                    rw.setActive(false);
                }
            }
        } else if (reason == HostApduService.DEACTIVATION_DESELECTED) {
            Log.e(TAG, "DEACTIVATION_DESELECTED");
            // Deselection leaves state untouched and only notifies the UI, and only while
            // pendingResponses holds entries.
            if (pendingResponses.size() != 0) {
                EventBus.getInstance().post(new DeselectedEvent()); //UI -> nfc data transfer canceled

            }
        }
    }

    /**
     * Returns the response APDU, or null when a worker will send it later through
     * sendResponseApdu. Every error branch calls resetState, so the reader must start again with a
     * SELECT after any failure.
     */
    @Override
    public byte[] processCommand(byte[] commandApdu, Bundle extras, HostApduService hapService, Context myContext) {
        byte[] respAPDU;

        Log.i(TAG, "Received APDU: " + HexUtils.toHex(commandApdu));

        boolean background = AppPrefs.isAppInBackground(myContext);
        boolean isTermsAgreed = AppPrefs.isTermsAgreed(myContext);
        KeyguardManager myKM = (KeyguardManager) myContext.getSystemService(Context.KEYGUARD_SERVICE);

        // Commands are served only after the terms are agreed, and only if the device is unlocked
        // or locked identification is allowed; otherwise the answer is APPLET_SELECT_FAILED_SW.
        if (isTermsAgreed && (!myKM.inKeyguardRestrictedInputMode() || (myKM.inKeyguardRestrictedInputMode() && AppPrefs.isLockedIdentification(myContext)))) {
            // At least five bytes (a four-byte header plus a length byte) are needed before the
            // header or any data can be read.
            if (commandApdu.length > 4) {
                byte[] inApduHeader = extractHeader(commandApdu);

                if (Arrays.equals(ApduCommand.SELECT_AID_APDU.getValue(), inApduHeader)) {
                    byte[] aidRequested = extractAid(commandApdu);
                    if (aidRequested != null) {
                        if (Arrays.equals(HceApduHandler.aid, aidRequested)) {
                            //Application selected
                            if (background || state == 0) {
                                // A SELECT is refused while a session is open (state non-zero) in
                                // the foreground, so a second reader cannot restart a session that
                                // is in progress.
                                EventBus.getInstance().post(new SessionStartedEvent()); //UI -> nfc data transfer started
                                // The app-version payload is wrapped into frames, and the first
                                // frame is the reply to the SELECT.
                                respAPDU = buildAppVersion(myContext).get(0);
                                // This allows the key command next.
                                state = PHASE_TRANSPARENT_PASSTHROUGH;
                                phase = PHASE_DOING_NOTHING;
                                EventBus.getInstance().post(new LongPair(state, phase));
                                Log.d(TAG, "auth init");
                            } else {
                                respAPDU = StatusWord.EXECUTION_ERROR_SW.getValue();
                                resetState();
                            }
                        } else {
                            //Application not found
                            respAPDU = StatusWord.APPLET_SELECT_FAILED_SW.getValue();
                            resetState();

                            Log.d(TAG, "Unknown AID = " + HexUtils.toHex(aidRequested));
                        }
                    } else {
                        //AID leng error
                        respAPDU = StatusWord.AID_WRONG_LENGTH_SW.getValue();
                        resetState();
                        Log.d(TAG, "AID length error");
                    }
                } else if (Arrays.equals(ApduCommand.PUT_DATA_APDU.getValue(), inApduHeader)) {
                    // Byte 5, the first data byte after the length byte, picks between the key
                    // command and the acknowledgement.
                    byte inCmdHeader = getCommandCode(commandApdu);
                    if (inCmdHeader == CommandCode.CMD_KEY.getValue()) {
                        if (background || state == PHASE_TRANSPARENT_PASSTHROUGH) {
                            // The response is sent asynchronously by the worker
                            respAPDU = null;
                            // The worker must be started after the null reply is decided; it may
                            // finish and call sendResponseApdu at any time afterwards.
                            startWorker(commandApdu, hapService, myContext);
                        } else {
                            respAPDU = StatusWord.EXECUTION_ERROR_SW.getValue();
                            resetState();
                        }
                    } else if (inCmdHeader == CommandCode.CMD_ID_ACK.getValue()) {
                        CounterResponse cr;
                        // A null result from parseCommand means the acknowledgement data is
                        // malformed, which is answered with INCORRECT_PARAMS_DATA_SW.
                        if ((cr = ApduUtils.parseCommand(commandApdu)) != null) {
                            // The acknowledgement is accepted only after a worker has sent an
                            // identity and set PHASE_IDENTITY_OUTPUT.
                            if (background || state == PHASE_IDENTITY_OUTPUT) {
                                respAPDU = StatusWord.SELECT_OK_SW.getValue();
                                state = PHASE_DOING_NOTHING;
                                phase = PHASE_DOING_NOTHING;
                                // The PIN is cleared on every accepted acknowledgement, whatever
                                // result code the reader reports.
                                AppPrefs.clearPin(myContext);
                                EventBus.getInstance().post(new LongPair(state, phase));
                                // The CardSession event is posted even when identity is null; only
                                // the notifications below need an identity.
                                EventBus.getInstance().post(new CardSession(ResultCode.getByValue(cr.getCount()), identity));
                                if (identity != null) {
                                    // The count field carries a ResultCode value; each known code
                                    // picks a notification, REMOVE_DEVICE shows nothing, and
                                    // unknown codes fall through silently.
                                    int countValue = cr.getCount();
                                    if (countValue == ResultCode.SUCCESS.getValue()) {
                                        NotificationHelper.showSuccessNotification(identity, myContext);
                                    } else if (countValue == ResultCode.COMMUNICATION_FAIL.getValue()) {
                                        NotificationHelper.showErrorNotificationSplash(identity, R.string.id_communication_fail_notif_message, myContext);
                                    } else if (countValue == ResultCode.IDENTITY_FAIL.getValue()) {
                                        // The worker stored the key hash in timestamp; when the
                                        // entry's business id equals it, the entry was matched by
                                        // that key, and a different message is chosen than when a
                                        // free or standard entry was used instead.
                                        if (Objects.equals(identity.getBusinessId(), identity.timestamp)) {
                                            NotificationHelper.showErrorNotificationSplash(identity, R.string.id_identity_fail_notif_message, myContext);
                                        } else {
                                            NotificationHelper.showErrorNotificationSplash(identity, R.string.appropriate_identity_missing, myContext);
                                        }
                                    } else if (countValue == ResultCode.ZERO_PIN.getValue()) {
                                        NotificationHelper.showErrorNotificationMainActivity(identity, R.string.id_wrong_pin_notif_message, countValue, myContext);
                                        // In the background, the PIN error also opens MainActivity
                                        // with the result code, so the user can re-enter the PIN.
                                        if (AppPrefs.isAppInBackground(myContext)) {
                                            startMainActivity(myContext, countValue);
                                        }
                                    } else if (countValue == ResultCode.WRONG_PIN.getValue()) {
                                        NotificationHelper.showErrorNotificationMainActivity(identity, R.string.id_wrong_pin_notif_message, countValue, myContext);
                                        if (AppPrefs.isAppInBackground(myContext)) {
                                            startMainActivity(myContext, countValue);
                                        }
                                    } else if (countValue == ResultCode.ID_REFUSED.getValue()) {
                                        NotificationHelper.showErrorNotificationSplash(identity, R.string.id_refused_notif_message, myContext);
                                    } else if (countValue == ResultCode.TOO_MANY_FREE.getValue()) {
                                        NotificationHelper.showErrorNotificationSplash(identity, R.string.id_too_many_free_notif_message, myContext);
                                    } else if (countValue == ResultCode.REMOVE_DEVICE.getValue()) {
                                        // no action
                                    }
                                }

                                //Cleanup
                                state = 0;
                            } else {
                                respAPDU = StatusWord.EXECUTION_ERROR_SW.getValue();
                                resetState();
                            }
                        } else {
                            // Passed data could not be parsed
                            respAPDU = StatusWord.INCORRECT_PARAMS_DATA_SW.getValue();
                            resetState();
                            Log.d(TAG, "Passed data are incorrect");
                        }
                    } else {
                        //CMD header not supported
                        respAPDU = StatusWord.FUNCTION_NOT_SUPPORTED_SW.getValue();
                        resetState();
                        Log.d(TAG, "Function not supported");
                    }
                } else {
                    //Unknown APDU header
                    respAPDU = StatusWord.UNKNOWN_APDU_HEADER.getValue();
                    resetState();
                    Log.d(TAG, "Unknown APDU header");
                }
            } else {
                //APDU in leng <= 4
                respAPDU = StatusWord.UNKNOWN_APDU_HEADER.getValue();
                resetState();
                Log.d(TAG, "APDU header is too short");
            }
        } else {
            if (!isTermsAgreed) {
                startSplashActivity(myContext);
            }
            respAPDU = StatusWord.APPLET_SELECT_FAILED_SW.getValue();
            Log.d(TAG, "Auth is disabled");
        }

        HexUtils.logBytes(TAG, respAPDU);
        return respAPDU;
    }

    /**
     * Builds the SELECT reply: the header from ApduUtils split into chunks of at most 248 bytes,
     * each framed with CMD_APP_VER.
     */
    public ArrayList<byte[]> buildAppVersion(Context myContext) {
        ArrayList<byte[]> splitAppVersionArrayList = splitIntoChunks(ApduUtils.buildHeader(myContext));
        return wrapResponses(CommandCode.CMD_APP_VER, splitAppVersionArrayList);
    }

    /**
     * Same framing as buildAppVersion, but tagged CMD_ID_ENC and applied to the pass-through form
     * of the encrypted identity.
     */
    public ArrayList<byte[]> buildIdEncryptedResponse(byte[] encryptedIds) {
        ArrayList<byte[]> splitEncodedIdsArrayList = splitIntoChunks(ApduUtils.passThrough(encryptedIds));
        return wrapResponses(CommandCode.CMD_ID_ENC, splitEncodedIdsArrayList);
    }

    /**
     * Frames each chunk as command code, one length byte, the chunk bytes, then SELECT_OK_SW. For
     * a 248-byte chunk the length byte holds the bit pattern 0xF8 after the cast.
     */
    private ArrayList<byte[]> wrapResponses(CommandCode cmdCode, ArrayList<byte[]> responses) {
        ArrayList<byte[]> wrappedResponseArrayList = new ArrayList<>();
        byte[] cmdHeader = new byte[]{cmdCode.getValue()};
        // Fewer than 0x22 (34) chunks are accepted, at most 33 × 248 = 8184 bytes; more yields a
        // single FILE_OVERSIZED_CMD_SW entry instead of frames.
        if (responses.size() < (0x0022)) {
            for (int i = 0; i < responses.size(); i++) {
                wrappedResponseArrayList.add(concat(concat(concat(cmdHeader, new byte[]{(byte) responses.get(i).length}), responses.get(i)), StatusWord.SELECT_OK_SW.getValue()));
            }
        } else {
            //too big data
            wrappedResponseArrayList.add(StatusWord.FILE_OVERSIZED_CMD_SW.getValue());
        }

        return wrappedResponseArrayList;
    }

    /**
     * Cuts buf into consecutive 248-byte pieces, with a shorter last piece. For example 500 bytes
     * gives 500/248 = 2 plus a remainder of 4, so three pieces of 248, 248 and 4 bytes. An empty
     * buf gives an empty list.
     */
    private ArrayList<byte[]> splitIntoChunks(byte[] buf) {
        ArrayList<byte[]> responses = new ArrayList<>();
        int numOfResponse = buf.length / 248;
        if (buf.length % 248 != 0) {
            numOfResponse++;
        }

        for (int i = 0; i < numOfResponse; i++) {
            byte[] response;

            // Only the last piece may be shorter; it is a full 248 bytes when the length divides
            // evenly, as in 496 bytes giving two full pieces.
            if (i == (numOfResponse - 1)) {
                if (buf.length % 248 != 0) {
                    response = new byte[buf.length % 248];
                } else {
                    response = new byte[248];
                }
            } else {
                response = new byte[248];
            }

            for (int z = 0; z < response.length; z++) {
                if (((i * 248) + z) < buf.length) {
                    response[z] = buf[(i * 248) + z];
                } else {
                    break;
                }
            }
            responses.add(response);
        }
        return responses;
    }

    /**
     * The first four bytes are the class, instruction and two parameter bytes. processCommand only
     * calls this when the length is over 4, so null is not reached there.
     */
    private byte[] extractHeader(byte[] request) {
        return request.length >= 4 ? Arrays.copyOf(request, 4) : null;
    }

    private byte getCommandCode(byte[] input) {
        // A command without data has no command code, which no command matches
        return input.length > 5 ? input[5] : 0;
    }

    /**
     * Takes everything after the length byte at index 4 as the AID and accepts 7 to 16 bytes. For
     * example a 21-byte SELECT gives aidLen 16 and copies bytes 5 to 20; null signals a length
     * error to the caller.
     */
    private byte[] extractAid(byte[] request) {
        int aidLen = request.length - 5;
        byte[] aid = null;

        if (request.length > 4 && (aidLen >= 7 && aidLen <= 16)) {
            aid = new byte[aidLen];
            System.arraycopy(request, 5, aid, 0, aid.length);
        }
        return aid;
    }

    /**
     * Joins the arrays in argument order, for example {1,2} with {3} and {4,5} gives {1,2,3,4,5};
     * first is copied, never modified.
     */
    public byte[] concat(byte[] first, byte[]... rest) {
        int totalLength = first.length;
        for (byte[] array : rest) {
            totalLength += array.length;
        }
        byte[] result = Arrays.copyOf(first, totalLength);
        int offset = first.length;
        for (byte[] array : rest) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    /**
     * Each pair of hex digits becomes one byte, high digit first; for example "1F" gives 0x1F =
     * 31.
     */
    public static byte[] hexToBytes(String str) {
        if (str.length() % 2 == 1)
            throw new IllegalArgumentException("Hex string must have even number of characters");

        byte[] out = new byte[str.length() / 2];

        for (int i = 0; i < str.length(); i += 2) {
            out[i / 2] = (byte) ((Character.digit(str.charAt(i), 16) << 4)
                    + Character.digit(str.charAt(i + 1), 16));
        }

        return out;
    }

    /**
     * resets the [state] var and posts the state change to UI
     */
    private void resetState() {
        // Only state is cleared; phase, identity and the workers are left as they are.
        state = 0;
        EventBus.getInstance().post(new SessionResetEvent()); //UI -> nfc data transfer finished
    }

    /**
     * All earlier workers are deactivated before the new one starts, so only the most recent key
     * command can produce an answer.
     */
    private void startWorker(byte[] cmd, HostApduService svc, Context ctx) {

        // Lock the list, get rid of active jobs...
        synchronized (lock) {
            for (ResponseWorker rw : workers) {
                rw.setActive(false);
            }

            ResponseWorker rw = new ResponseWorker(cmd, svc, ctx);
            workers.add(rw);

            rw.start();
        }

    }

    /**
     * Runs one key command off the NFC callback thread. The active flag is read and written only
     * under lock, and checked just before sending.
     */
    class ResponseWorker extends Thread {
        public ResponseWorker(byte[] cmd, HostApduService svc, Context ctx) {
            apdu = cmd;
            service = svc;
            context = ctx;
        }

        private boolean active = true;
        /**
         * Passed as the IV to both block encryptions in run.
         */
        public final byte[] iv = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};

        public void setActive(boolean flag) {
            active = flag;
        }

        byte[] apdu;
        HostApduService service;
        Context context;

        /**
         * Returns null when the cipher rejects the key or IV, and otherwise the AesCipher output
         * for the padded plaintext. Block-size and padding failures are rethrown unchecked.
         */
        public byte[] encrypt(byte[] plaintext, byte[] key, byte[] iv) {
            AesCipher cipher = new AesCipher();
            try {
                cipher.init(key, iv);
            } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
                Log.e(TAG, Log.getStackTraceString(e));
                return null;
            }
            //Noncompliant hack to add padding.
            //Properly instead use CryptoStreams compliant to PKCS5
            byte[] pt;
            int len = plaintext.length;
            // Input is padded with zero bytes up to a multiple of 16; for example 20 bytes become
            // 32, with bytes 20 to 31 zero because a new array starts zeroed. A 16-byte input is
            // passed as is.
            int m = len % 16;
            if (m > 0) {
                len += 16 - m;
                pt = new byte[len];
                System.arraycopy(plaintext, 0, pt, 0, plaintext.length);
                for (int i = 0; i < m; i++)
                    pt[plaintext.length + i] = (byte) 0;
            } else
                pt = plaintext;
            try {
                return cipher.encrypt(pt);
            } catch (IllegalBlockSizeException e) {
                throw new RuntimeException(e);
            } catch (BadPaddingException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void run() {

            byte[] apduAnswer = null;
            boolean identityEncoded = false;

            IdentityResponse kr;
            if ((kr = ApduUtils.parseResponse(apdu)) != null) {
                try {
                    long encKeyHash = kr.getKey();

                    List<IdEntry> offeredIdentities = AppPrefs.loadIdentities(context);
                    IdEntry identityToEncode = null;

                    // Among valid entries, the first FREE_ID is kept only until another type is
                    // found. Any STANDARD_ID replaces the current choice, so the last one wins. A
                    // BUSINESS entry whose business id equals the key hash wins at once. For
                    // example [FREE a, STANDARD b] picks b, while [STANDARD b, FREE a] also picks
                    // b.
                    for (IdEntry m : offeredIdentities) {
                        if (m.isValid()) {
                            if (m.getIdType() == IdType.FREE_ID) {
                                if (identityToEncode == null) {
                                    Log.d(TAG, "FREE");
                                    identityToEncode = m;
                                }
                            } else if (m.getIdType() == IdType.STANDARD_ID) {
                                Log.d(TAG, "STANDARD");
                                identityToEncode = m;
                            } else {
                                Log.d(TAG, "BUSINESS");
                                if (m.getBusinessId() != null && m.getBusinessId().longValue() == encKeyHash) {
                                    identityToEncode = m;
                                    // A matching business identity ends the search
                                    break;
                                }
                            }
                        }
                    }

                    if (identityToEncode != null) {
                        byte[] encodedId = IdFactory.encodePacket(identityToEncode.getPayload(), context);
                        // Non-free identities are encrypted with their certificate as the key: the
                        // first 32 encoded bytes as two separate 16-byte blocks, and the first 16
                        // bytes of each result are joined. A shorter packet or a null from encrypt
                        // throws, and the catch below answers EXECUTION_ERROR_SW.
                        if (identityToEncode.getIdType() != IdType.FREE_ID) {
                            byte[] idCert = identityToEncode.getCertificate();
                            byte[] firstPartBa = new byte[16];
                            byte[] secondPartBa = new byte[16];
                            System.arraycopy(encodedId, 0, firstPartBa, 0, 16);
                            System.arraycopy(encodedId, 16, secondPartBa, 0, 16);
                            byte[] encodedFirstPart = encrypt(firstPartBa, idCert, iv);
                            byte[] encodedSecondPart = encrypt(secondPartBa, idCert, iv);
                            encodedId = new byte[32];
                            System.arraycopy(encodedFirstPart, 0, encodedId, 0, 16);
                            System.arraycopy(encodedSecondPart, 0, encodedId, 16, 16);
                        }

                        // The encoded identity is framed like the app version; the first frame
                        // becomes the answer.
                        ArrayList<byte[]> encodedIdArrayList = buildIdEncryptedResponse(encodedId);

                        apduAnswer = encodedIdArrayList.get(0);
                        // Stores the key hash so that the acknowledgement handler can tell whether
                        // this entry was chosen by key match.
                        identityToEncode.timestamp = encKeyHash;
                        identity = identityToEncode;
                        identityEncoded = true;
                    } else {
                        apduAnswer = StatusWord.EXECUTION_ERROR_SW.getValue();
                        resetState();
                        Log.d(TAG, "Execution error - no requested ID!");
                    }
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                    apduAnswer = StatusWord.EXECUTION_ERROR_SW.getValue();
                    resetState();
                    Log.d(TAG, "Execution error - encoding error");
                }
            } else {
                // Passed key data could not be parsed
                apduAnswer = StatusWord.INCORRECT_PARAMS_DATA_SW.getValue();
                resetState();
                Log.d(TAG, "Passed key data incorrect length");
            }

            // State changes and the send happen under the same lock that link loss uses to cancel.
            // Either the answer goes out with the session moved forward, or nothing is sent.
            synchronized (lock) {
                if (active) {
                    // An error answer has reset the state, and no acknowledgement may follow it
                    if (identityEncoded) {
                        state = PHASE_IDENTITY_OUTPUT;
                    }
                    phase = PHASE_DOING_NOTHING;
                    EventBus.getInstance().post(new LongPair(state, phase));

                    service.sendResponseApdu(apduAnswer);
                } else {
                    // Job was cancelled
                    Log.e(TAG, "Async send NFC canceled due to link loss!");
                }

                // Remove self from task list
                workers.remove(this);
            }

        }
    }

    /**
     * Activities are started from a new thread with FLAG_ACTIVITY_NEW_TASK, which Android requires
     * when the context is not an activity.
     */
    private void startSplashActivity(Context myContext) {
        new Thread() {
            @Override
            public void run() {
                Intent startSplashScreen = new Intent(myContext, SplashActivity.class);
                startSplashScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                myContext.startActivity(startSplashScreen);
            }
        }.start();
    }

    private void startMainActivity(Context myContext, int cardResult) {
        new Thread() {
            @Override
            public void run() {
                Intent startMainActivity = new Intent(myContext, MainActivity.class);
                // Passes the result code to MainActivity under this key so it can react to the PIN
                // error.
                startMainActivity.putExtra("key_integer_extra", cardResult);
                startMainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                myContext.startActivity(startMainActivity);
            }
        }.start();
    }
}
