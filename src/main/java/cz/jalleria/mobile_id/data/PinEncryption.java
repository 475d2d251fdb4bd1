/*
 * Decrypts a short byte array with a key derived from a six-character PIN. The PIN's UTF-8 bytes
 * are hashed once with SHA-256, and the 32-byte digest is split into a 16-byte AES key and a
 * 16-byte initialization vector. AesCipher is initialised with these and then decrypts. No salt is
 * added, so the same PIN always yields the same key and IV.
 */
package cz.jalleria.mobile_id.data;

import android.util.Log;

import cz.jalleria.mobile_id.data.security.crypto.AesCipher;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class PinEncryption {

    private static final String TAG = PinEncryption.class.getSimpleName();
	
	//**************************************************************************************************************
	public PinEncryption() {}
	//**************************************************************************************************************
	
	//**************************************************************************************************************
	/** Dešifrování zadaného pole bytů pomocí kódu PIN
	 * Metoda obsahuje ošetření vstupních parametrů a následně provádí dešifrování vstupního pole bytů kódem PIN.
	 * Klíč i inicializační vektor jsou odvozeny z hashe SHA-256 kódu PIN a pro vlastní
	 * dešifrování je volána metoda <b>AesCipher.decrypt(encryptedData)</b>
	 * @param encryptedData Zašifrované pole bytů (32 nebo 48 bytů)
	 * @param pin Zadaný PIN (6 znaků)
	 * @return Vrací dešifrované pole bytů
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidKeyException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 */
	//**************************************************************************************************************
	public static byte [] decryptWithPin (byte [] encryptedData, String pin)
			throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
		
		// Filled only after validation. The check below throws InvalidParameterException, a
		// runtime exception and so absent from the throws clause, for null data, for data not
		// exactly 32 or 48 bytes, for a null PIN and for a PIN not exactly 6 characters.
		byte[] ivByte;
		byte[] rawAesKey;
		
		// Kontrola vstupních parametrů
		if (encryptedData == null || encryptedData.length != 32 && encryptedData.length != 48 || pin == null || pin.length() != 6)
		throw new InvalidParameterException();
		
		// Získání klíče
		
		MessageDigest digest = null;
		
		try {
			
			digest = MessageDigest.getInstance("SHA-256");
			
		} catch (NoSuchAlgorithmException e) {
			
			Log.e(TAG, Log.getStackTraceString(e));
			
		}
		
		try {
			
			// The hash covers only the PIN bytes; a six-digit PIN is 6 bytes in UTF-8.
			digest.update(pin.getBytes("UTF-8"));
			
		} catch (UnsupportedEncodingException e) {
			
			Log.e(TAG, Log.getStackTraceString(e));
			
		}
		
		// digest() returns the 32-byte SHA-256 hash.
		byte[] key = digest.digest();
		
		// Prvních 16 bytů hashe tvoří klíč AES, zbylých 16 bytů inicializační vektor
		rawAesKey = new byte[16];
		ivByte = new byte[16];
		// Bytes 0 to 15 of the hash become the AES-128 key.
		System.arraycopy(key, 0, rawAesKey, 0, 16);
		// Bytes 16 to 31 become the IV. key.length minus 16 is 16 for SHA-256, which fills ivByte
		// exactly.
		System.arraycopy(key, 16, ivByte, 0, key.length - 16);
		
		AesCipher aesCipher = new AesCipher();
		
		aesCipher.init(rawAesKey, ivByte);
		
		// The input was limited above to 32 or 48 bytes, that is two or three whole 16-byte AES
		// blocks.
		return aesCipher.decrypt(encryptedData);
	}
	//**************************************************************************************************************
	
}
