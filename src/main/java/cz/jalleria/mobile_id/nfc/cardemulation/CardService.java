/*
 * Host card-emulation service that holds no protocol logic itself. onCreate creates the
 * ApduHandler class named by CardEmulationRef.cardEmulationClass through its first public
 * constructor. Every APDU and deactivation callback is then handed to that handler, with this
 * service passed both as the service and as the context. Before attaching, the base context is
 * wrapped with the saved language, so resources used while handling commands resolve in that
 * locale.
 */
package cz.jalleria.mobile_id.nfc.cardemulation;

import android.content.Context;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import cz.jalleria.mobile_id.CardEmulationRef;
import cz.jalleria.mobile_id.locale.LocaleHelper;

public class CardService extends HostApduService {
    public static final String TAG = CardService.class.getSimpleName();

    // concrete host-based card emulation mode implementation
    ApduHandler service = null;

    @Override
    public void onCreate() {
        super.onCreate();

        // newInstance() is called with no arguments, so whichever constructor comes first in
        // getConstructors() must take none.
        @SuppressWarnings("unchecked")
        Constructor<ApduHandler> constructor = (Constructor<ApduHandler>) CardEmulationRef.cardEmulationClass.getConstructors()[0];
        try {
            service = constructor.newInstance();
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrapWithSavedLanguage(base));
    }

    @Override
    public void onDeactivated(int reason) {
        // pass through to concrete service implementation
        service.handleDeactivated(reason, this);
    }

    @Override
    public byte[] processCommandApdu(byte[] apdu, Bundle extras) {
        // pass through to concrete service implementation
        return service.processCommand(apdu, extras, this, this);
    }
}
