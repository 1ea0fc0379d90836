// Stand-in for Minecraft's DataComponents (the host): the vanilla item data component types.
package net.minecraft.core.component;

import net.minecraft.world.item.component.CustomData;

public final class DataComponents {
    /**
     * Built without a codec, so transient here, unlike Minecraft's.
     */
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>("minecraft:custom_data");

    private DataComponents() {}
}
