/*
 * An immutable outcome flag: false means the requested identity was not stored.
 */
package cz.jalleria.mobile_id.ui.bus.events;

/**
 * Result of storing a requested identity: true once it was saved.
 */
public class ToggleEvent {
    private boolean enabled;

    public ToggleEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
