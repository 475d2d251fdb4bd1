package cz.jalleria.mobile_id;

import cz.jalleria.mobile_id.nfc.cardemulation.apdu.HceApduHandler;

/*
 * Holds a reference to the card emulation class
 */
public class CardEmulationRef {

    /**
     * This is a raw Class type, so code instantiating it must cast.
     */
    public static final Class cardEmulationClass = HceApduHandler.class;
}
