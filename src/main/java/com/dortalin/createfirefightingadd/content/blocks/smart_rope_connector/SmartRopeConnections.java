/*
 * Ties one rope between two connector block entities and records it on any smart connector at
 * either end. A smart connector supplies a new holder per rope, but only while it has room. A
 * plain block supplies its single registered holder. The first position always becomes the START
 * end that owns the strand.
 */
package com.dortalin.createfirefightingadd.content.blocks.smart_rope_connector;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBehavior;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Ties ropes between connectors. Nothing is consumed or dropped here; callers pay for the rope.
 */
public final class SmartRopeConnections {
    private SmartRopeConnections() {
    }

    /**
     * One rope from the connector at first (its START, the owner) to the one at second. Either may
     * be a smart connector, which takes the rope on a holder of its own while it has room.
     */
    public static boolean connect(ServerLevel level, BlockPos first, BlockPos second) {
        BlockEntity start = level.getBlockEntity(first), end = level.getBlockEntity(second);
        // This refuses an empty first position and both positions resolving to the same block
        // entity.
        if (start == null || start == end) return false;
        RopeStrandHolderBehavior from = holder(start), to = holder(end);
        // A null holder stops the tie, and a full smart connector gives one: with 3 owned ropes
        // and 1 external rope it is at CAPACITY 4. If createRope fails, the new holder is simply
        // not kept.
        if (from == null || to == null || !createRope(from, to)) return false;
        // The id is read from the START holder's owned strand after creation. Both ends are stored
        // under that same key.
        var rope = from.getOwnedStrand().getUUID();
        if (start instanceof SmartRopeConnectorBlockEntity smart) smart.remember(rope, from, true);
        if (end instanceof SmartRopeConnectorBlockEntity smart) smart.remember(rope, to, false);
        return true;
    }

    /**
     * Public so other code can tie two holders directly, without the capacity check or the
     * bookkeeping on the smart connectors.
     */
    public static boolean createRope(RopeStrandHolderBehavior first, RopeStrandHolderBehavior second) {
        return first.createRope(second, false);
    }

    private static RopeStrandHolderBehavior holder(BlockEntity be) {
        // Each call gives a smart connector a new holder, so every rope gets its own end.
        if (be instanceof SmartRopeConnectorBlockEntity smart) return smart.hasCapacity() ? smart.freeHolder() : null;
        return be instanceof SmartBlockEntity smart ? smart.getBehaviour(RopeStrandHolderBehavior.TYPE) : null;
    }
}
