// Stand-in for Create's FluidPropagator (the host): re-propagates the pipe network around a changed pipe. This host
// has no Create pipe networks, so a change next to no pipe has nothing to re-propagate, as in Create.
package com.simibubi.create.content.fluids;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidPropagator {
    private FluidPropagator() {}

    /**
     * Does nothing for any input; Create's walks and updates the pipes around the position.
     */
    public static void propagateChangedPipe(LevelAccessor world, BlockPos pipePos, BlockState pipeState) {}
}
