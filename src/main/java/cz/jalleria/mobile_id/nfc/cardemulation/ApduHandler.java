/*
 * Contract for the card-emulation logic that CardService forwards each incoming APDU and each
 * deactivation to.
 */
package cz.jalleria.mobile_id.nfc.cardemulation;

import android.content.Context;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;

public interface ApduHandler {
    void handleDeactivated(int reason, Context context);
    byte[] processCommand(byte[] apdu, Bundle extras, HostApduService service, Context context);
}
