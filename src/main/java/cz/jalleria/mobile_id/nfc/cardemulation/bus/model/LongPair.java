/*
 * Stores two long values, both fixed by its single constructor.
 */
package cz.jalleria.mobile_id.nfc.cardemulation.bus.model;

public class LongPair {
    private long first = 0;
    private long second = 0;

    public LongPair(long first, long second) {
        this.first = first;
        this.second = second;
    }
}
