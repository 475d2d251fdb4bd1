package cz.jalleria.mobile_id.ui.bus.events;

/**
 * Identities started loading.
 */
public class ResetEvent {
}
