// Stand-in for Simulated's RopeStrandHolderBlockEntity (the host): a block entity that holds a rope end.
package dev.simulated_team.simulated.content.blocks.rope;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public interface RopeStrandHolderBlockEntity {
    RopeStrandHolderBehavior getBehavior();

    /** Where the rope end sits, in the block's own (plot) space. */
    Vec3 getAttachmentPoint(BlockPos pos, BlockState state);
}
