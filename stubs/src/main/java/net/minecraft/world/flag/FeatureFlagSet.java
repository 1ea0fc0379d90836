// Stand-in for Minecraft's FeatureFlagSet (the host): the enabled experimental features; the stand-in host has none.
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    private static final FeatureFlagSet EMPTY = new FeatureFlagSet();

    private FeatureFlagSet() {}

    public static FeatureFlagSet of() { return EMPTY; }
}
