/*
 * Carries no data; a subscriber picks it out by exact class.
 */
package cz.jalleria.mobile_id.nfc.cardemulation.bus.model;

public class LinkLossEvent {
}
