// Stand-in for Minecraft's Fluids (the host): the vanilla fluids.
package net.minecraft.world.level.material;

import java.util.Map;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid("minecraft:empty");
    public static final Fluid WATER = new Fluid("minecraft:water");
    public static final Fluid LAVA = new Fluid("minecraft:lava");
    private static final Map<String, Fluid> BY_NAME = Map.of(EMPTY.toString(), EMPTY, WATER.toString(), WATER, LAVA.toString(), LAVA);

    /** The fluid of a saved name, EMPTY for an unknown one. */
    public static Fluid byName(String name) { return BY_NAME.getOrDefault(name, EMPTY); }

    private Fluids() {}
}
