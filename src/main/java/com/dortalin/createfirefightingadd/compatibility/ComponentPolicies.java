/*
 * Ties this mod's registry ids to the capability each needs and turns that into enabled and
 * visible checks. requirement maps an id to a capability, or null when none applies. enabled
 * consults the local CompatibilityManager. visible goes through CompatibilitySnapshot, so items
 * also stay hidden when the server lacks the capability. impact supplies the player-facing text
 * logged when a capability is off.
 */
package com.dortalin.createfirefightingadd.compatibility;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/** Central source for requirement-to-registry mapping and player-facing degradation behavior. */
public final class ComponentPolicies {
    /**
     * Keys are paths within the 'createfirefightingadd' namespace; ids in any other namespace
     * never match.
     */
    private static final Map<String, Capability> COMPONENTS = Map.of(
            "smart_rope_connector", Capability.ROPE_CONNECT,
            "rope_hook", Capability.ROPE_CAPTURE, "rope_latch", Capability.ROPE_CAPTURE,
            "rope_connector_master", Capability.ROPE_MANAGE,
            "stress_coupling", Capability.COUPLING, "ball_coupling_base", Capability.COUPLING, "ball_coupling_top", Capability.COUPLING,
            "fluid_coupling", Capability.FLUID_COUPLING);

    /**
     * Returns null for ids with no requirement, which callers treat as always enabled. The four
     * hose ids map to PHYSICAL_HOSE before the table lookup.
     */
    public static Capability requirement(ResourceLocation id) {
        if (id.getNamespace().equals("createfirefightingadd")
                && Set.of("physical_fire_hose", "physical_fire_hose_4", "physical_fire_hose_6", "physical_fire_hose_8").contains(id.getPath())) return Capability.PHYSICAL_HOSE;
        return id.getNamespace().equals("createfirefightingadd") ? COMPONENTS.get(id.getPath()) : null;
    }
    public static boolean enabled(ResourceLocation id) { var req = requirement(id); return req == null || CompatibilityManager.available(req); }
    /**
     * Empty stacks count as enabled.
     */
    public static boolean enabled(ItemStack stack) { return stack.isEmpty() || enabled(BuiltInRegistries.ITEM.getKey(stack.getItem())); }
    public static boolean enabled(Block block) { return enabled(BuiltInRegistries.BLOCK.getKey(block)); }
    public static boolean visible(ItemStack stack) {
        if (stack.isEmpty()) return true;
        var id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // rope_latch and the three sized hoses are hidden regardless of capabilities. The base
        // physical_fire_hose still follows PHYSICAL_HOSE.
        if (id.equals(ResourceLocation.fromNamespaceAndPath("createfirefightingadd", "rope_latch"))) return false;
        if (id.getNamespace().equals("createfirefightingadd") && Set.of("physical_fire_hose_4", "physical_fire_hose_6", "physical_fire_hose_8").contains(id.getPath())) return false;
        var req = requirement(id); return req == null || CompatibilitySnapshot.visible(req);
    }

    public static String impact(Capability capability) {
        // Without a default, adding a Capability value without a case here fails to compile.
        return switch (capability) {
            case SABLE_SPATIAL -> "Sable projection/interaction disabled; native-world firefighting, rocker and copycat doors remain available.";
            case ROPE_CONNECT -> "Smart Rope Connector hidden and disabled.";
            case ROPE_CAPTURE -> "Rope Hook (including tail-hook mode) hidden and disabled.";
            case ROPE_MANAGE -> "Rope Connector Master hidden; transactions disabled, stored items remain recoverable.";
            case COUPLING -> "Stress Coupling hidden and disabled.";
            case PHYSICAL_HOSE -> "Physical Fire Hoses hidden and disabled; saved strand data retained.";
            case FLUID_COUPLING -> "Fluid Coupling hidden and disabled.";
        };
    }

    private ComponentPolicies() {}
}
