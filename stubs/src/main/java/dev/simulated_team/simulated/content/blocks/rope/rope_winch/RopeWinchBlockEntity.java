// Stand-in for Simulated's RopeWinchBlockEntity (the host): a rope holder that reels its owned strand in or out at its
// movement speed (blocks per second) by changing the strand's first segment.
package dev.simulated_team.simulated.content.blocks.rope.rope_winch;

import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.simulated_team.simulated.content.blocks.rope.rope_connector.RopeConnectorBlockEntity;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerRopeStrand;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class RopeWinchBlockEntity extends RopeConnectorBlockEntity {
    private float movementSpeed;

    public RopeWinchBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    public float getMovementSpeed() { return movementSpeed; }
    public void setMovementSpeed(float speed) { movementSpeed = speed; }

    @Override public void tick() {
        super.tick();
        ServerRopeStrand strand = getBehavior().getOwnedStrand();
        if (strand != null) updateRopeStrandExtension(strand);
    }

    protected void updateRopeStrandExtension(ServerRopeStrand strand) {
        float speed = getMovementSpeed();
        if (speed == 0) return;
        strand.setExtension(Math.max(0, strand.getExtension() + speed / 20f));
    }
}
