// Stand-in for Create's KineticBlockEntity (the host): a block entity on a kinetic network, with its speed, its source
// and the network's stress and capacity. Nothing else in this host is kinetic, so a network is one block.
package com.simibubi.create.content.kinetics.base;

import java.util.List;

import com.simibubi.create.api.stress.BlockStressValues;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class KineticBlockEntity extends SmartBlockEntity {
    protected float speed;
    protected BlockPos source;
    protected Long network;
    public float capacity, stress;
    protected float lastCapacityProvided;

    public KineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    @Override public void addBehaviours(List<BlockEntityBehaviour> behaviours) {}

    @Override public void tick() {
        super.tick();
        // Only audio runs here; Create's tick also validates the source and network on the server.
        if (level.isClientSide) tickAudio();
    }

    public void tickAudio() {}

    public float getGeneratedSpeed() { return 0; }
    public float getTheoreticalSpeed() { return speed; }
    public float getSpeed() { return capacity < stress ? 0 : getTheoreticalSpeed(); }
    public void setSpeed(float speed) { this.speed = speed; }
    public boolean hasSource() { return source != null; }
    public boolean hasNetwork() { return network != null; }
    public void onSpeedChanged(float previousSpeed) {}

    protected Block getStressConfigKey() { return getBlockState().getBlock(); }

    public float calculateAddedStressCapacity() {
        float capacity = (float) BlockStressValues.getCapacity(getStressConfigKey());
        this.lastCapacityProvided = capacity;
        return capacity;
    }

    public static float convertToDirection(float axisSpeed, Direction d) {
        return d.getAxisDirection() == Direction.AxisDirection.POSITIVE ? axisSpeed : -axisSpeed;
    }

    @Override protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        tag.putFloat("Speed", speed);
        if (hasSource()) tag.putLong("Source", source.asLong());
        if (hasNetwork()) {
            CompoundTag net = new CompoundTag();
            net.putLong("Id", network);
            net.putFloat("Stress", stress);
            net.putFloat("Capacity", capacity);
            net.putFloat("AddedCapacity", lastCapacityProvided);
            tag.put("Network", net);
        }
        super.write(tag, registries, clientPacket);
    }

    @Override protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        speed = tag.getFloat("Speed");
        source = tag.contains("Source") ? BlockPos.of(tag.getLong("Source")) : null;
        network = null;
        capacity = stress = lastCapacityProvided = 0;
        if (tag.contains("Network")) {
            CompoundTag net = tag.getCompound("Network");
            network = net.getLong("Id");
            stress = net.getFloat("Stress");
            capacity = net.getFloat("Capacity");
            lastCapacityProvided = net.getFloat("AddedCapacity");
        }
        super.read(tag, registries, clientPacket);
    }
}
