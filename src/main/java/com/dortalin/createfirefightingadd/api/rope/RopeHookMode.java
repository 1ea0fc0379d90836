/*
 * Hook modes, each with a string id used for lookup and a flag telling whether the hook passes
 * rope length along.
 */
package com.dortalin.createfirefightingadd.api.rope;

public enum RopeHookMode {
    LOCKED("locked", false),
    SLIDING("sliding", true),
    ARRESTING("arresting", true);

    private final String id;
    private final boolean transfersLength;

    RopeHookMode(String id, boolean transfersLength) {
        this.id = id;
        this.transfersLength = transfersLength;
    }

    public String id() { return id; }
    public boolean transfersLength() { return transfersLength; }
    public static RopeHookMode fromId(String id) {
        // An unknown id, or null, falls back to LOCKED instead of failing.
        for (RopeHookMode mode : values()) if (mode.id.equals(id)) return mode;
        return LOCKED;
    }
}
