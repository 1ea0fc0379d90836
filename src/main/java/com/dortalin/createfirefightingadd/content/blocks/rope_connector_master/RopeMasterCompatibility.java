/*
 * Gates the rope-manager feature on the ROPE_MANAGE capability and keeps the registry of rope
 * adapters. createBlock picks the Sable-backed block class only when the capability is available.
 * adapters() registers the native adapter the first time it is called with the capability present,
 * then returns a copy of the list. accepts asks those adapters whether a stack may enter the
 * master's slot.
 */
package com.dortalin.createfirefightingadd.content.blocks.rope_connector_master;

import com.dortalin.createfirefightingadd.api.rope.ManagedRopeAdapter;
import com.dortalin.createfirefightingadd.compatibility.Capability;
import com.dortalin.createfirefightingadd.compatibility.CompatibilityManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class RopeMasterCompatibility {
    private static final List<ManagedRopeAdapter> ADAPTERS = new ArrayList<>();
    private static boolean initialized;

    private RopeMasterCompatibility() {
    }

    public static boolean available() {
        return CompatibilityManager.available(Capability.ROPE_MANAGE);
    }

    public static RopeMasterBlock createBlock(BlockBehaviour.Properties properties) {
        return available() ? Loaded.block(properties) : new RopeMasterBlock(properties);
    }

    public static synchronized void register(ManagedRopeAdapter adapter) {
        // Adapter ids must be unique; a duplicate throws instead of being ignored.
        if (ADAPTERS.stream().anyMatch(existing -> existing.id().equals(adapter.id()))) {
            throw new IllegalArgumentException("Duplicate managed rope adapter: " + adapter.id());
        }
        ADAPTERS.add(adapter);
    }

    public static synchronized List<ManagedRopeAdapter> adapters() {
        // Returns an empty list without the capability, and the one-time setup waits until it is
        // present.
        if (!available()) return List.of();
        if (!initialized) {
            initialized = true;
            if (available()) {
                ManagedRopeAdapter adapter = Loaded.adapter();
                if (adapter != null) register(adapter);
            }
        }
        return List.copyOf(ADAPTERS);
    }

    public static boolean accepts(ItemStack stack) {
        // An empty stack is never accepted.
        return !stack.isEmpty() && adapters().stream().anyMatch(adapter -> adapter.accepts(stack));
    }

    // Only used once the compatibility is known to be available
    private static final class Loaded {
        static RopeMasterBlock block(BlockBehaviour.Properties properties) {
            return new SableRopeMasterBlock(properties);
        }

        static ManagedRopeAdapter adapter() {
            // When the native adapter is not supported, nothing is registered and only externally
            // registered adapters remain.
            return NativeRopeAdapter.supported() ? new NativeRopeAdapter() : null;
        }
    }
}
