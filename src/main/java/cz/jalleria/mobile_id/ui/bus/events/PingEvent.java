package cz.jalleria.mobile_id.ui.bus.events;

/**
 * Asks every open screen to recreate itself, e.g. after the language changed.
 */
public class PingEvent {
}
