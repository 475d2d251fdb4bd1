package cz.jalleria.mobile_id.data.security.crypto;

import android.util.Log;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import lombok.SneakyThrows;

/**
 * Class for AES encryption operations
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class AesCipher {

    private static final String TAG = AesCipher.class.getSimpleName();

    // Both stay null until init creates them; encrypt and decrypt refuse to run while their cipher
    // is null.
    private Cipher encryptCipher = null;
    private Cipher decryptCipher = null;

    public AesCipher() {
    }

    /**
     * Initialize instance, setup key and initialization vector for incoming
     * and outgoing messages Cipher instances.
     *
     * @param key Key to be used in encryption
     * @param iv Initialization vector
     * @throws InvalidKeyException If the key is not a valid AES key
     * @throws InvalidAlgorithmParameterException If the initialization vector is not 16 bytes
     */
    @SneakyThrows
    public void init(byte[] key, byte[] iv) throws InvalidKeyException, InvalidAlgorithmParameterException {
        // The key length is only checked when the ciphers are initialised: AES accepts 16, 24 or
        // 32 bytes, and CBC needs a 16-byte IV.
        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        IvParameterSpec initVector = new IvParameterSpec(iv);
        try {
            // NoPadding adds or strips nothing, so every message must be a whole number of 16-byte
            // blocks, and output length equals input length.
            encryptCipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        } catch (NoSuchPaddingException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        // If getInstance failed, the error is only logged and the field keeps its previous value
        // (null on the first call).
        if (encryptCipher != null) {
            // An exception here goes to the caller, and the decrypt cipher is then not set up.
            encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey, initVector);
        }
        try {
            decryptCipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        } catch (NoSuchPaddingException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        if (decryptCipher != null) {
            decryptCipher.init(Cipher.DECRYPT_MODE, secretKey, initVector);
        }
    }

    /**
     * Encrypt message
     *
     * @param message Message to be encrypted
     * @return Encrypted message
     * @throws BadPaddingException On cipher padding failure
     * @throws IllegalBlockSizeException If the message length is not a multiple of the block size
     */
    public byte[] encrypt(byte[] message) throws BadPaddingException, IllegalBlockSizeException {
        if (encryptCipher == null) {
            throw new IllegalStateException("Cypher encrypt instance is not initialized!");
        }
        if (message == null) {
            throw new IllegalArgumentException("Message to be encrypted is null!");
        }
        // doFinal resets the cipher to its initialised state, so every call starts CBC again from
        // the IV given to init.
        return encryptCipher.doFinal(message);
    }

    /**
     * Decrypt message
     *
     * @param message Message to be decrypted
     * @return Decrypted message
     * @throws BadPaddingException On cipher padding failure
     * @throws IllegalBlockSizeException If the message length is not a multiple of the block size
     */
    public byte[] decrypt(byte[] message) throws BadPaddingException, IllegalBlockSizeException {
        if (decryptCipher == null) {
            throw new IllegalStateException("Cypher decrypt instance is not initialized!");
        }
        if (message == null) {
            throw new IllegalArgumentException("Message to be decrypted is null!");
        }
        // With NoPadding, a length that is not a multiple of 16 fails with
        // IllegalBlockSizeException.
        return decryptCipher.doFinal(message);
    }
}
