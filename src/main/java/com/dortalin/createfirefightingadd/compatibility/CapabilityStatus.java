/*
 * Result of a capability check: a state plus a readable reason. Only AVAILABLE counts as
 * available.
 */
package com.dortalin.createfirefightingadd.compatibility;

public record CapabilityStatus(State state, String reason) {
    public enum State { AVAILABLE, MISSING, UNSUPPORTED, API_UNAVAILABLE }

    public boolean available() {
        return state == State.AVAILABLE;
    }

    public static CapabilityStatus ready() {
        return new CapabilityStatus(State.AVAILABLE, "ready");
    }
}
