/*
 * Carries two flags from one reachability check, whether a public probe answered and whether the
 * identity service answered, fixed when the event is built.
 */
package cz.jalleria.mobile_id.events.error;

/**
 * Outcome of the reachability check: the public probe and the identity service.
 */
public class ConnectionStatusEvent {
    boolean internet;
    boolean server;

    public ConnectionStatusEvent(boolean internet, boolean server) {
        this.internet = internet;
        this.server = server;
    }

    public boolean isInternetReachable() {
        return internet;
    }

    public boolean isServerReachable() {
        return server;
    }
}
