/*
 * Posted with the new setting; MainPresenter answers by calling refreshPinState, which reads the
 * setting from AppPrefs.
 */
package cz.jalleria.mobile_id.ui.bus.events;

/**
 * The PIN button setting changed; carries its new value.
 */
public class FlagEvent {
    private boolean enabled;

    public FlagEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
