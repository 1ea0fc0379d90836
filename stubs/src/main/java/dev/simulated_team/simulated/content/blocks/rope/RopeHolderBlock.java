// Stand-in for Simulated's RopeHolderBlock (the host): a block holding a rope end. When Sable moves it, the old block
// entity lets go of the rope and the strand's end is tied to the block entity at the new position.
package dev.simulated_team.simulated.content.blocks.rope;

import com.simibubi.create.foundation.block.IBE;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.block.BlockSubLevelAssemblyListener;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.RopeAttachment;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.RopeAttachmentPoint;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerRopeStrand;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public interface RopeHolderBlock<T extends SmartBlockEntity> extends IBE<T>, BlockSubLevelAssemblyListener {
    default RopeStrandHolderBehavior getHolder(BlockEntity be) {
        return be instanceof RopeStrandHolderBlockEntity holder ? holder.getBehavior() : null;
    }

    @Override
    default void afterMove(ServerLevel oldLevel, ServerLevel newLevel, BlockState state, BlockPos oldPos, BlockPos newPos) {
        withBlockEntityDo(oldLevel, oldPos, be -> {
            RopeStrandHolderBehavior holder = getHolder(be);
            if (holder != null && holder.isAttached()) holder.detachRope();
        });
        withBlockEntityDo(newLevel, newPos, be -> {
            RopeStrandHolderBehavior holder = getHolder(be);
            ServerRopeStrand strand = holder == null ? null : holder.getAttachedStrand();
            if (strand == null) return;
            SubLevel subLevel = Sable.HELPER.getContaining(be);
            for (RopeAttachmentPoint point : RopeAttachmentPoint.values())
                if (strand.getAttachment(point) != null && strand.getAttachment(point).blockAttachment().equals(oldPos))
                    strand.setAttachment(point, new RopeAttachment(newPos, subLevel == null ? null : subLevel.getUniqueId()));
        });
    }
}
