/*
 * Reads and writes app settings in the default shared preferences, one key per setting. All
 * identities are kept together as one Base64-encoded JSON list under a single key. saveIdentity
 * and removeIdentity load that whole list, edit it in memory and write it all back. The PIN is
 * stored as JSON encrypted through KeyStoreHelper and then Base64-encoded, and loadPin discards it
 * once the current time falls outside its validity window.
 */
package cz.jalleria.mobile_id.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cz.jalleria.mobile_id.data.KeyStoreHelper;
import cz.jalleria.mobile_id.data.model.IdEntry;
import cz.jalleria.mobile_id.data.model.Pin;

import java.util.ArrayList;

public class AppPrefs {

    private static final String TAG = AppPrefs.class.getSimpleName();

    public static void setTermsAgreed(boolean agreed, Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("terms_agreed", agreed);
        // commit writes synchronously before returning; its boolean result is ignored here and in
        // every other setter of this class.
        editor.commit();
    }

    public static boolean isTermsAgreed(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("terms_agreed", false);
    }

    public static void setAppInBackground(boolean bg, Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("app_in_bg", bg);
        editor.commit();
    }

    public static boolean  isAppInBackground(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("app_in_bg", false);
    }

    public static void setLockedIdentification(boolean locked, Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("locked_identification", locked);
        editor.commit();
    }

    public static boolean isLockedIdentification(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("locked_identification", false);
    }


    public static void setAcousticSignal(boolean acousticSignal, Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("acustic_signalization", acousticSignal);
        editor.commit();
    }

    public static boolean isAcousticSignal(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true when never set, as isPinButtonVisible also does, unlike the other
        // boolean flags, which default to false.
        return preferences.getBoolean("acustic_signalization", true);
    }

    public static void setPinButtonVisible(boolean isPinButtonVisible, Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("is_pin_button_visible", isPinButtonVisible);
        editor.commit();
    }

    public static boolean isPinButtonVisible(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("is_pin_button_visible", true);
    }

    public static void setPinExpiration(long expirationInSeconds, Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("pin_expiration_key", expirationInSeconds);
        editor.commit();
    }

    public static long getPinExpiration(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to 15 when nothing has been stored; the value is returned exactly as
        // setPinExpiration stored it.
        return preferences.getLong("pin_expiration_key", 15);
    }

    /**
     * Upserts one identity: it replaces the first stored entry that matches, otherwise appends,
     * then rewrites the whole list. Passing null does nothing and writes nothing.
     */
    public static void saveIdentity(IdEntry mobileId, Context context) {
        if (mobileId == null) {
            return;
        }

        ArrayList<IdEntry> identities = loadIdentities(context);
        boolean replaced = false;
        for (int i = 0; i < identities.size(); i++) {
            Long savedBusinessID = identities.get(i).getBusinessId();
            Long identityBusinessID = mobileId.getBusinessId();
            // Two entries match when both business IDs are set and equal, or when neither has one
            // and their ID types are equal, so an entry with an ID never matches one without. E.g.
            // with stored entries [id 5, no id with type A], saving an entry with no id and type A
            // replaces index 1.
            if ((savedBusinessID != null && identityBusinessID != null && savedBusinessID.longValue() == identityBusinessID.longValue()) ||
                    (savedBusinessID == null && identityBusinessID == null &&
                            identities.get(i).getIdType() == mobileId.getIdType())) {
                identities.set(i, mobileId);
                replaced = true;
                // Stopping at the first match leaves any later duplicates unchanged.
                break;
            }
        }
        if (!replaced) {
            identities.add(mobileId);
        }
        storeIdentities(identities, context);
    }

    /**
     * Uses the same matching rule as saveIdentity and removes only the first match; returns true
     * only when an entry was removed and the list rewritten, otherwise nothing is written.
     */
    public static boolean removeIdentity(IdEntry mobileId, Context context) {
        if (mobileId == null) {
            return false;
        }
        boolean removed = false;
        ArrayList<IdEntry> identities = loadIdentities(context);
        for (int i = 0; i < identities.size(); i++) {
            Long savedBusinessID = identities.get(i).getBusinessId();
            Long identityBusinessID = mobileId.getBusinessId();
            if ((savedBusinessID != null && identityBusinessID != null && savedBusinessID.longValue() == identityBusinessID.longValue()) ||
                    (savedBusinessID == null && identityBusinessID == null &&
                            identities.get(i).getIdType() == mobileId.getIdType())) {
                identities.remove(i);
                removed = true;
                break;
            }
        }
        if (removed) {
            storeIdentities(identities, context);
            return true;
        }
        return false;
    }

    /**
     * Returns a freshly decoded list on every call, empty when the key was never written; changes
     * to it persist only through storeIdentities.
     */
    public static ArrayList<IdEntry> loadIdentities(Context context) {
        ArrayList<IdEntry> outList = null;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String idKeyStore = sharedPref.getString("id_keystore", null);
        if (idKeyStore != null) {
            // Reverses storeIdentities: Base64 to bytes, bytes to a JSON string in the platform
            // default charset, then Gson into a list of IdEntry.
            byte[] storedIds =  Base64.decode(idKeyStore, Base64.DEFAULT);
            idKeyStore = new String(storedIds);
            outList = new Gson().fromJson(idKeyStore, new TypeToken<ArrayList<IdEntry>>(){}.getType());
        } else {
            outList = new ArrayList<IdEntry>();
        }
        return outList;
    }

    public static void storeIdentities(ArrayList<IdEntry> ids, Context context) {
        // Serializes the whole list to JSON and Base64-encodes its bytes, replacing whatever was
        // stored before under the same key.
        String jsonStr =  Base64.encodeToString((new Gson().toJson(ids)).getBytes(), Base64.DEFAULT);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("id_keystore", jsonStr);
        editor.commit();
    }

    /**
     * Returns the stored PIN only while the current time lies within its validity window, and null
     * when none is stored.
     */
    public static Pin loadPin(Context context) {
        Pin readPin = null;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String encryptedData = sharedPref.getString("id_pin", null);
        if (encryptedData != null) {
            byte[] encryptedBytes =  Base64.decode(encryptedData, Base64.DEFAULT);
            // Decryption depends on KeyStoreHelper using the same key that savePin encrypted with.
            byte[] pinBytes = KeyStoreHelper.decryptWithKey(encryptedBytes, context);
            String pinJson = new String(pinBytes);
            readPin = new Gson().fromJson(pinJson, Pin.class);
        }
        if (readPin != null) {
            long now = System.currentTimeMillis();
            long pinStart = readPin.getValidFrom();
            long pinEnd = readPin.getValidUntil();
            // Both bounds are inclusive and compared against epoch milliseconds, so validFrom and
            // validUntil must be in that unit.
            if (now < pinStart || now > pinEnd) {       // pin not valid now
                readPin = null;
                // Overwrites the out-of-window PIN with an encrypted JSON null, so later loads
                // decode null instead of the old PIN.
                savePin(readPin, context);
            }
        }
        return readPin;
    }

    public static void clearPin(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Putting null for a key in SharedPreferences removes it, so loadPin then finds nothing
        // and returns null.
        editor.putString("id_pin", null);
        editor.commit();
    }

    public static void savePin(Pin pin, Context context) {
        // Order is JSON, then KeyStoreHelper encryption, then Base64 text; loadPin undoes these
        // steps in reverse.
        String jsonStr =  Base64.encodeToString(KeyStoreHelper.encryptWithKey((new Gson().toJson(pin)).getBytes(), context), Base64.DEFAULT);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("id_pin", jsonStr);
        editor.commit();
    }

    public static void setImei(String imei, Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("phone_IMEI", imei);
        editor.commit();
    }

    public static String getImei(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null when never set.
        return preferences.getString("phone_IMEI", null);
    }

}
