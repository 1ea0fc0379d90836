// Stand-in for Create's GeneratingKineticBlockEntity (the host): a kinetic source. When its generated speed changes it
// takes that speed and, while turning, is its network's source with its stress capacity; at 0 it leaves the network.
package com.simibubi.create.content.kinetics.base;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class GeneratingKineticBlockEntity extends KineticBlockEntity {
    public GeneratingKineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    @Override public void initialize() {
        super.initialize();
        if (!hasSource() || getGeneratedSpeed() > getTheoreticalSpeed()) updateGeneratedRotation();
    }

    public void updateGeneratedRotation() {
        float speed = getGeneratedSpeed();
        float prevSpeed = this.speed;
        if (level == null || level.isClientSide) return;
        if (prevSpeed != speed) {
            setSpeed(speed);
            if (speed == 0) {
                network = null;
                capacity = stress = 0;
            } else if (network == null) {
                // This is the same id Create uses, but nothing is attached, so no speed spreads to
                // neighbouring blocks.
                network = worldPosition.asLong();
            }
        }
        if (hasNetwork() && speed != 0) capacity = calculateAddedStressCapacity();
        onSpeedChanged(prevSpeed);
        sendData();
    }
}
