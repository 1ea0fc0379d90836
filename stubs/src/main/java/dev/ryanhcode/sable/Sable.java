// Stand-in for Sable's Sable (the host): the entry point whose HELPER answers spatial questions about sub-levels.
package dev.ryanhcode.sable;

public final class Sable {
    public static final ActiveSableCompanion HELPER = new ActiveSableCompanion();

    private Sable() {}
}
