// Stand-in for Create's HandCrankBlockEntity (the host): a use turns the crank for 10 ticks at its block's rotation
// speed (backwards when sneaking); the handle's own angle chases the shaft speed.
package com.simibubi.create.content.kinetics.crank;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllSoundEvents;
import com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class HandCrankBlockEntity extends GeneratingKineticBlockEntity {
    public int inUse;
    public boolean backwards;
    public float independentAngle;
    public float chasingVelocity;

    public HandCrankBlockEntity(BlockEntityType<? extends HandCrankBlockEntity> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    public void turn(boolean back) {
        boolean update = getGeneratedSpeed() == 0 || back != backwards;
        inUse = 10;
        backwards = back;
        if (update && !level.isClientSide) updateGeneratedRotation();
    }

    public float getIndependentAngle(float partialTicks) { return (independentAngle + partialTicks * chasingVelocity) / 360; }

    @Override public float getGeneratedSpeed() {
        if (!(getBlockState().getBlock() instanceof HandCrankBlock crank)) return 0;
        int speed = (inUse == 0 ? 0 : backwards ? -1 : 1) * crank.getRotationSpeed();
        return convertToDirection(speed, getBlockState().getValue(HandCrankBlock.FACING));
    }

    @Override public void tick() {
        super.tick();
        chasingVelocity += (getSpeed() * 10 / 3f - chasingVelocity) * .25f;
        independentAngle += chasingVelocity;
        if (inUse > 0) {
            inUse--;
            if (inUse == 0 && !level.isClientSide) updateGeneratedRotation();
        }
    }

    /**
     * Always the hand crank's entry; Create uses the copper valve handle's entry for any other
     * block.
     */
    @Override protected Block getStressConfigKey() { return AllBlocks.HAND_CRANK.get(); }

    @Override public void tickAudio() {
        super.tickAudio();
        if (inUse > 0 && level.getGameTime() % 10 == 0 && AllBlocks.HAND_CRANK.has(getBlockState())) AllSoundEvents.CRANKING.playAt(level, worldPosition, inUse / 2.5f, .65f + (10 - inUse) / 10f, true);
    }

    @Override protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        tag.putInt("InUse", inUse);
        tag.putBoolean("Backwards", backwards);
        super.write(tag, registries, clientPacket);
    }

    @Override protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        inUse = tag.getInt("InUse");
        backwards = tag.getBoolean("Backwards");
        super.read(tag, registries, clientPacket);
    }
}
