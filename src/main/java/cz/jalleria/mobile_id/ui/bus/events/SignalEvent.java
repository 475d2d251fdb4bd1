package cz.jalleria.mobile_id.ui.bus.events;

/**
 * Identities finished loading.
 */
public class SignalEvent {
}
