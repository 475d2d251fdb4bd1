/*
 * Encrypts and decrypts byte arrays with one RSA key pair kept in the Android KeyStore under a
 * fixed alias, and creates that pair the first time it is needed. Both public methods get the
 * entry from getPrivateKeyEntry. That method holds a shared lock, loads the KeyStore lazily
 * through getKeyStore into a static field, and calls createKeyPair only when the alias has no
 * entry yet. Encryption uses the public key from the entry's certificate and decryption uses the
 * private key, both with RSA/ECB/PKCS1Padding, so the output of one is the input of the other.
 * Every failure is logged and becomes a null result instead of an exception.
 */
package cz.jalleria.mobile_id.data;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.util.Log;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

/**
 * Sada metod pro práci s KeyStore.
 * Obsahuje konstruktor a metody:
 * KeyStore getKeyStore()
 * encryptWithKey(byte [] bytesToEncrypt, Context context)
 * decryptWithKey(byte [] bytesToDecrypt, Context context)
 * private KeyStore.PrivateKeyEntry getPrivateKeyEntry(Context context)
 * private KeyPair createKeyPair(Context context)
 */

public class KeyStoreHelper {

    /**
     * Log tag used by every error branch in this class.
     */
    private final static String TAG = KeyStoreHelper.class.getSimpleName();
	
	/**
	 * Cached, already loaded AndroidKeyStore instance. It is null until getKeyStore first runs,
	 * and the same object is then reused for the rest of the process.
	 */
	private static KeyStore keyStore = null;
	
	/**
	 * Monitor that getPrivateKeyEntry holds while it looks up and possibly creates the key, so two
	 * callers cannot both find the alias empty and each generate a pair.
	 */
	private static Object lock = new Object();
	
	//**************************************************************************************************************
	/** Konstruktor
	 */
	//**************************************************************************************************************
	public KeyStoreHelper () {
	
	}
	//**************************************************************************************************************
	
	//**************************************************************************************************************
	/** Přenačtení KeyStoru
	 * Metoda zkontroluje obsah proměnné KeyStore a v případě navrácení hodnoty null provede nové načtení KeyStore
	 * @return Vrací objekt KeyStore
	 * @throws IOException
	 * @throws KeyStoreException
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 */
	//**************************************************************************************************************
	private static KeyStore getKeyStore() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
		
		// The AndroidKeyStore provider is opened by load with a null parameter, with no file or
		// password. This happens once, and later calls return the same object.
		if (keyStore == null) {
			
			keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyStore.load(null);
			
		}
		
		return keyStore;
		
	}
	//**************************************************************************************************************
	
	//******************************************************************************************************************
	/** Šifrování pole bytů
	 * Metoda provede šifrování pole bytů algoritmem RSA s veřejným klíčem aplikace uloženým v KeyStoru
	 * @param bytesToEncrypt Pole bytů k zašifrování
	 * @param context - kontext
	 * @return Vrací zašifrované pole bytů, v případě chyby hodnotu null
	 */ //**************************************************************************************************************
	public static byte[] encryptWithKey(byte[] bytesToEncrypt, Context context) {
		
		// Null here means the key could not be read or created; encryption is then skipped and
		// null is returned.
		KeyStore.PrivateKeyEntry privateKeyEntry = getPrivateKeyEntry(context);
		
		byte[] encrypted = null;
		
		if (privateKeyEntry != null) {
			
			try {
				
				final Cipher input = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				// Encrypts with the public key of the certificate stored with the entry, so the
				// private key is not touched when encrypting.
				input.init(Cipher.ENCRYPT_MODE, privateKeyEntry.getCertificate().getPublicKey());
				
				// With the 2048-bit key and PKCS#1 v1.5 padding, one call accepts at most 245
				// bytes (256 minus 11 bytes of padding) and produces a 256-byte block. Larger
				// input is rejected by the cipher.
				encrypted = input.doFinal(bytesToEncrypt);
				
			} catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
				
				// Only logged; encrypted stays null, so the caller receives null.
				Log.e(TAG, Log.getStackTraceString(e));
				
			}
			
		}
		
		return encrypted;
		
	}
	//**************************************************************************************************************
	
	//******************************************************************************************************************
	/** Dešifrování pole bytů
	 * Metoda provede dešifrování pole bytů algoritmem RSA s privátním klíčem aplikace uloženým v KeyStoru
	 * @param bytesToDecrypt Pole bytů k dešifrování
	 * @param context - kontext
	 * @return Vrací dešifrované pole bytů, v případě chyby hodnotu null
	 */ //**************************************************************************************************************
	public static byte[] decryptWithKey(byte[] bytesToDecrypt, Context context) {
		
		KeyStore.PrivateKeyEntry privateKeyEntry = getPrivateKeyEntry(context);
		
		byte[] decrypted = null;
		
		if (privateKeyEntry != null) {
			
			try {
				
				Cipher output = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				// Decrypts with the private key of the same entry. The input must be a block
				// produced by encryptWithKey with this key pair.
				output.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());
				
				// A block made with a different or regenerated key pair normally fails the padding
				// check with BadPaddingException, which ends in a null result.
				decrypted = output.doFinal(bytesToDecrypt);
				
			} catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
				
				Log.e(TAG, Log.getStackTraceString(e));
				
			}
			
		}
		
		return decrypted;
		
	}
	//**************************************************************************************************************
	
	//******************************************************************************************************************
	/** Získání privátního klíče
	 * Metoda získá privátní klíč. V případě, že v KeyStoru není vytvořen klíč pro aplikaci je v této metodě vyvoláno
	 * jeho vytvoření. V případě chyby je vrácena hodnota null.
	 * @param context - Kontext
	 * @return Vrací objekt KeyStore.PrivateKeyEntry (privátní klíč)
	 */ //***********************************************************************************************************
	private static KeyStore.PrivateKeyEntry getPrivateKeyEntry(Context context) {
		
		// The whole lookup-or-create sequence runs under the lock, so checking for a missing entry
		// and generating a new pair happen as one step.
		synchronized (lock) {
			
			try {
				
				// getEntry returns null when nothing is stored under the alias. The cast expects
				// the alias to hold a private key entry when it exists.
				KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) getKeyStore().getEntry(
						"package_keystore_alias", null);
				
				if (privateKeyEntry != null)
				return privateKeyEntry;
				
				// Generation through the AndroidKeyStore provider stores the pair under the alias
				// itself, so its return value is ignored and the entry is read back below. If
				// nothing was stored, that second read also gives null.
				createKeyPair(context);
				
				return (KeyStore.PrivateKeyEntry) getKeyStore().getEntry("package_keystore_alias", null);
				
			} catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException | UnrecoverableEntryException e) {
				
				Log.e(TAG, Log.getStackTraceString(e));
				
			}
			
			// Reached only after an exception has been logged.
			return null;
			
		}
		
	}
	//**************************************************************************************************************
	
	//******************************************************************************************************************
	/** Vytvoření klíče
	 * Metoda provede vytvoření klíče a jeho vložení do KeyStoru. V případě, že při generování klíče dojde
	 * k chybě, je vrácena hodnota null.
	 * @param context - Kontext, v němž je generování klíče provedeno
	 * @return Vrací vygenerovaný klíč ve formátu KeyPair
	 */ //******************************************************************************************************************
	private static KeyPair createKeyPair(Context context) {
		
		// Stays null when generation throws.
		KeyPair keyPair = null;
		
		// Vytvoření období platnosti klíče
		Calendar startDate = Calendar.getInstance();
		Calendar endDate = Calendar.getInstance();
		// Certificate validity runs from now until 1000 years ahead, so the certificate does not
		// expire during the key's use.
		endDate.add(Calendar.YEAR, 1000);
		
		try {
			
			// The spec binds the pair to the alias that getPrivateKeyEntry reads. It describes
			// 2048-bit RSA with a certificate whose subject is CN equal to the alias and whose
			// serial number is 10.
			KeyPairGeneratorSpec keyPairGeneratorSpec = new KeyPairGeneratorSpec.Builder(context)
					.setAlias("package_keystore_alias")
					.setKeyType("RSA")
					.setKeySize(2048)
					.setSubject(new X500Principal("CN=package_keystore_alias"))
					.setSerialNumber(BigInteger.TEN)
					.setStartDate(startDate.getTime())
					.setEndDate(endDate.getTime())
					.build();
			
			// Because the generator comes from the AndroidKeyStore provider, generateKeyPair also
			// stores the pair in the KeyStore under the spec's alias.
			KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
			
			keyPairGenerator.initialize(keyPairGeneratorSpec);
			
			keyPair = keyPairGenerator.generateKeyPair();
			
		} catch (InvalidAlgorithmParameterException | NoSuchAlgorithmException | NoSuchProviderException e) {
			
			Log.e(TAG, Log.getStackTraceString(e));
			
		}
		
		return keyPair;
		
	}
	//**************************************************************************************************************
	
}
