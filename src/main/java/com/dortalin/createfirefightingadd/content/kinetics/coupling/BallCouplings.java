/*
 * Registers the stress coupling item, a plain item with default properties, through the mod's
 * shared item register.
 */
package com.dortalin.createfirefightingadd.content.kinetics.coupling;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;

/** The stress coupling item of the power-train section. */
public final class BallCouplings {
    /**
     * The register entry is created when the class loads, which calling init() triggers.
     */
    public static final DeferredItem<Item> ITEM = CreateFireFightingAdd.ITEMS.register("stress_coupling",
            () -> new Item(new Item.Properties()));

    /** Loads the class so the item is registered. */
    public static void init() {}

    private BallCouplings() {}
}
