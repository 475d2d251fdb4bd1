/*
 * Drives the activation screen's two actions, each on its own AsyncTask. activate decrypts the
 * entry's stored key with the entered code through PinEncryption. It accepts the result only if
 * the result is longer than two bytes, its last two bytes match the checksum of the rest, and it
 * is at least 37 bytes long. It then passes the 16 key bytes and 16 id bytes found inside to
 * IdFactory.renewId, saves the returned entry with AppPrefs and reports success to the view, while
 * any failed check or caught crypto exception ends in view.showInvalidInputError. deleteId shows
 * progress, removes the entry through AppPrefs in the background and then calls
 * view.finishActivation.
 */
package cz.jalleria.mobile_id.ui.fragments.idactivationfragment;

import android.os.AsyncTask;
import android.util.Log;

import cz.jalleria.mobile_id.codec.Crc32;
import cz.jalleria.mobile_id.data.PinEncryption;
import cz.jalleria.mobile_id.data.model.IdEntry;
import cz.jalleria.mobile_id.data.type.IdFactory;
import cz.jalleria.mobile_id.settings.AppPrefs;
import cz.jalleria.mobile_id.ui.fragments.idactivationfragment.IdActivationContract.IdActivationPresenter;
import cz.jalleria.mobile_id.ui.fragments.idactivationfragment.IdActivationContract.IdActivationView;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class ActivationPresenter implements IdActivationPresenter {

    private IdActivationView view;

    private static final String TAG = ActivationPresenter.class.getSimpleName();

    @Override
    public void onDetached() {

    }

    @Override
    public void onAttached() {

    }

    @Override
    public void deleteId(IdEntry activeId) {

        // DeleteIdTask removes the entry from storage, showing progress before and calling
        // view.finishActivation after.
        new DeleteIdTask(activeId).execute();
    }

    @Override
    public void activate(IdEntry activeId, String code) {

        new DecryptPackageTask(activeId, code).execute();
    }

    class DecryptPackageTask extends AsyncTask<Void, Void, Void> {

        private IdEntry activeId;

        private String code;


        public DecryptPackageTask(IdEntry activeId, String code) {
            this.activeId = activeId;
            this.code = code;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return decryptInBackground(voids);
        }

        protected Void decryptInBackground(Void... voids) {

            try {

                // The entry's key field holds the encrypted package, unlocked with the user's
                // code; all five exception types caught below are answered as wrong input.
                byte[] decrypted = PinEncryption.decryptWithPin(activeId.getKey(), this.code);

                byte[] decrCrc;

                boolean valid = false;

                // With two bytes or fewer there is nothing to checksum, so valid stays false and
                // the input is rejected.
                if (decrypted.length > 2) {

                    // The checksum covers everything but the trailing two bytes; a 40-byte package
                    // gives a 38-byte slice, indices 0 to 37.
                    decrCrc = new byte[decrypted.length - 2];

                    System.arraycopy(decrypted, 0, decrCrc, 0, decrCrc.length);

                    // Example: if compute returns 0x1234ABCD, the package must end with 0xCD then
                    // 0xAB; the upper 16 bits of the result are never compared.
                    int crc = Crc32.compute(decrCrc);

                    // the last two bytes carry the low 16 bits of the checksum, little endian
                    valid = ((decrypted[decrypted.length - 2] == (byte)(crc & 0xFF) &&
                            (decrypted[decrypted.length - 1] == (byte)((crc >> 8) & 0xFF))));
                }

                // the package must hold the key at offset 1 and the id at offset 21
                if (valid && decrypted.length >= 21 + 16) {

                    Log.d(TAG, "Decrypted package: " + decrypted.length + " bytes");

                    // Byte 0 and bytes 17 to 20 are skipped; the 37-byte minimum keeps the id
                    // copy, indices 21 to 36, inside the array.
                    byte[] key = new byte[16];
                    System.arraycopy(decrypted, 1, key, 0, key.length);

                    byte[] id = new byte[16];
                    System.arraycopy(decrypted, 21, id, 0, id.length);

                    // The renewed entry replaces activeId before saving, so AppPrefs stores it and
                    // not the entry passed to activate.
                    activeId = IdFactory.renewId(activeId, key, view.getContext(), id);

                    AppPrefs.saveIdentity(activeId, view.getContext());

                    view.showActivationSuccess();
                } else {

                    // Reached for a package of two bytes or fewer, a checksum mismatch, or a
                    // matching package shorter than 37 bytes.
                    view.showInvalidInputError();
                }
            } catch (InvalidParameterException ex) {
                Log.e(TAG, Log.getStackTraceString(ex));

                view.showInvalidInputError();
            } catch (InvalidAlgorithmParameterException ex) {
                Log.e(TAG, Log.getStackTraceString(ex));

                view.showInvalidInputError();
            } catch (InvalidKeyException ex) {
                Log.e(TAG, Log.getStackTraceString(ex));

                view.showInvalidInputError();
            } catch (BadPaddingException ex) {
                Log.e(TAG, Log.getStackTraceString(ex));

                view.showInvalidInputError();
            } catch (IllegalBlockSizeException ex) {
                Log.e(TAG, Log.getStackTraceString(ex));

                view.showInvalidInputError();
            }

            return null;
        }
    }

    /**
     * Per AsyncTask, onPreExecute and onPostExecute run on the UI thread, so progress shows before
     * runInBackground removes the entry and the view finishes only after removal returns.
     */
    class DeleteIdTask extends AsyncTask<Void, Void, Void> {

        private IdEntry activeId;

        public DeleteIdTask(IdEntry activeId) {

            this.activeId = activeId;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            return runInBackground(voids);
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            view.showProgress();
        }

        protected Void runInBackground(Void... voids)  {

            // remove from storage
            AppPrefs.removeIdentity(activeId, view.getContext());

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            finishActivation(aVoid);
        }

        private void finishActivation(Void aVoid) {

            super.onPostExecute(aVoid);

            view.finishActivation();
        }
    }

    /**
     * Calling setPresenter here wires both directions, so creating the presenter is all a view
     * needs to do.
     */
    public ActivationPresenter(IdActivationView view) {

        this.view = view;
        this.view.setPresenter(this);
    }
}
