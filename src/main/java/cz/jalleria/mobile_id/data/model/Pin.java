/*
 * Holds a PIN counter with the window it is valid in, both in epoch milliseconds; MainPresenter
 * counts the button down to validUntil, and the card tests expect the counter inside the sent ID.
 */
package cz.jalleria.mobile_id.data.model;

/**
 * The entered PIN (the counter) and its validity window in epoch milliseconds.
 */
public class Pin {

    private int counter;
    private long validFrom;
    private long validUntil;

    public Pin(int counter, long validFrom, long validUntil) {
        this.counter = counter;
        this.validFrom = validFrom;
        this.validUntil = validUntil;
    }

    public int getCounter() { return counter; }

    public long getValidFrom() { return validFrom; }

    public long getValidUntil() { return validUntil; }
}
