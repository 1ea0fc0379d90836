/*
 * Picks the real rope-latch block, block entity and renderer when the rope-capture capability is
 * available, and otherwise uses inert physics variants registered under the same block entity
 * type. Each factory checks availability again at the time it is called. The actual rope-mod
 * classes are only reached through the nested holder classes.
 */
package com.dortalin.createfirefightingadd.content.blocks.rope_latch;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;
import com.dortalin.createfirefightingadd.compatibility.Capability;
import com.dortalin.createfirefightingadd.compatibility.CompatibilityManager;
import com.dortalin.createfirefightingadd.compatibility.InertPhysicsBlock;
import com.dortalin.createfirefightingadd.compatibility.InertPhysicsBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

public final class RopeLatchCompatibility {
    private RopeLatchCompatibility() {
    }

    /**
     * Asks the compatibility manager on each call, so every factory below follows its current
     * answer.
     */
    public static boolean available() {
        return CompatibilityManager.available(Capability.ROPE_CAPTURE);
    }

    public static Block createBlock(BlockBehaviour.Properties properties) {
        // When the capability is absent, an inert physics block is built instead. Its boolean
        // argument is passed through as given.
        return available() ? Loaded.block(properties) : InertPhysicsBlock.create(properties, true);
    }

    public static BlockEntity createEntity(BlockPos pos, BlockState state) {
        // Both branches use ROPE_LATCH_BE, so the type registration works whether or not the rope
        // mod is present.
        return available()
                ? Loaded.entity(pos, state)
                : new InertPhysicsBlockEntity(CreateFireFightingAdd.ROPE_LATCH_BE.get(), pos, state);
    }

    public static void registerRenderer(EntityRenderersEvent.RegisterRenderers event) {
        // Without the capability no renderer is registered, so the inert block entity draws
        // nothing special.
        if (available()) {
            Client.register(event);
        }
    }

    // Kept in its own class so the rope mod's types load only when the capability is present
    private static final class Loaded {
        private static Block block(BlockBehaviour.Properties properties) {
            return new RopeLatchBlock(properties);
        }

        private static BlockEntity entity(BlockPos pos, BlockState state) {
            return new RopeLatchBlockEntity(CreateFireFightingAdd.ROPE_LATCH_BE.get(), pos, state);
        }
    }

    /**
     * The renderer registration sits here so the renderer class is referenced only after the
     * capability check has passed.
     */
    private static final class Client {
        private static void register(EntityRenderersEvent.RegisterRenderers event) {
            event.registerBlockEntityRenderer(CreateFireFightingAdd.ROPE_LATCH_BE.get(),
                    RopeLatchRenderer::new);
        }
    }
}
