// Stand-in for Simulated's RopeConnectorBlockEntity (the host): a plain rope connector, one rope end at its centre.
package dev.simulated_team.simulated.content.blocks.rope.rope_connector;

import java.util.List;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBehavior;
import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class RopeConnectorBlockEntity extends SmartBlockEntity implements RopeStrandHolderBlockEntity {
    private RopeStrandHolderBehavior holder;

    public RopeConnectorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    @Override public void addBehaviours(List<BlockEntityBehaviour> behaviours) { behaviours.add(holder = new RopeStrandHolderBehavior(this)); }
    @Override public RopeStrandHolderBehavior getBehavior() { return holder; }
    @Override public Vec3 getAttachmentPoint(BlockPos pos, BlockState state) { return pos.getCenter(); }
}
