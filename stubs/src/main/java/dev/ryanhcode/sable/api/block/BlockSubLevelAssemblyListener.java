// Stand-in for Sable's BlockSubLevelAssemblyListener (the host): a block told when Sable moves it between the world
// and a sub-level plot (before: still at oldPos in origin; after: at newPos in target).
package dev.ryanhcode.sable.api.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockSubLevelAssemblyListener {
    default void beforeMove(ServerLevel origin, ServerLevel target, BlockState state, BlockPos oldPos, BlockPos newPos) {}

    default void afterMove(ServerLevel origin, ServerLevel target, BlockState state, BlockPos oldPos, BlockPos newPos) {}
}
