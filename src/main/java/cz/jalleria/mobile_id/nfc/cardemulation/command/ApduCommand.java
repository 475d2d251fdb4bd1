/*
 * Holds the four header bytes of SELECT by AID and PUT DATA; getValue hands out a copy, so callers
 * cannot change the shared constant.
 */
package cz.jalleria.mobile_id.nfc.cardemulation.command;

/**
 * Headers (CLA, INS, P1, P2) of the command APDUs a reader sends.
 */
public enum ApduCommand {

    SELECT_AID_APDU(new byte[]{0x00, (byte) 0xA4, 0x04, 0x00}),
    PUT_DATA_APDU(new byte[]{0x00, (byte) 0xDA, 0x00, 0x00});

    private final byte[] value;

    ApduCommand(byte[] value) {
        this.value = value;
    }

    public byte[] getValue() {
        return value.clone();
    }
}
