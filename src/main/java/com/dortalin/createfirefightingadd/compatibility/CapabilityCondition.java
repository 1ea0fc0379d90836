/*
 * Data-driven load condition that passes only when the named capability is available. It lets
 * resources depend on optional features.
 */
package com.dortalin.createfirefightingadd.compatibility;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public record CapabilityCondition(Capability capability) implements ICondition {
    /**
     * The JSON field capability holds the enum constant name, such as ROPE_MANAGE. Because
     * decoding uses valueOf, the name must match a constant exactly, including case.
     */
    public static final MapCodec<CapabilityCondition> CODEC =
            Codec.STRING.xmap(Capability::valueOf, Capability::name)
                    .fieldOf("capability").xmap(CapabilityCondition::new, CapabilityCondition::capability);

    /**
     * Registers the codec under the name capability in the createfirefightingadd namespace, then
     * attaches the register to the given bus.
     */
    public static void register(IEventBus bus) {
        DeferredRegister<MapCodec<? extends ICondition>> serializers =
                DeferredRegister.create(NeoForgeRegistries.CONDITION_SERIALIZERS,
                        "createfirefightingadd");
        serializers.register("capability", () -> CODEC);
        serializers.register(bus);
    }

    @Override
    public boolean test(IContext context) {
        // Ignores the context and answers from the manager's current state.
        return CompatibilityManager.available(capability);
    }

    @Override
    public MapCodec<? extends ICondition> codec() {
        return CODEC;
    }
}
