/*
 * Rope master block that listens for Sable sub-level assembly moves. Before a move it tells the
 * block entity at the old position to begin moving, and after the move it tells the block entity
 * at the new position to finish, so the master's state spans both levels.
 */
package com.dortalin.createfirefightingadd.content.blocks.rope_connector_master;

import dev.ryanhcode.sable.api.block.BlockSubLevelAssemblyListener;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

final class SableRopeMasterBlock extends RopeMasterBlock implements BlockSubLevelAssemblyListener {
    SableRopeMasterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public void beforeMove(ServerLevel oldLevel, ServerLevel newLevel, BlockState state,
                           BlockPos oldPos, BlockPos newPos) {
        if (oldLevel.getBlockEntity(oldPos) instanceof RopeMasterBlockEntity master) master.beginMove();
    }

    @Override
    public void afterMove(ServerLevel oldLevel, ServerLevel newLevel, BlockState state,
                          BlockPos oldPos, BlockPos newPos) {
        if (newLevel.getBlockEntity(newPos) instanceof RopeMasterBlockEntity master) master.finishMove();
    }
}
