// Stand-in for Create's BlockEntityBehaviour (the host): a part of a smart block entity's logic with its own ticking and data.
package com.simibubi.create.foundation.blockEntity.behaviour;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public abstract class BlockEntityBehaviour {
    public SmartBlockEntity blockEntity;

    public BlockEntityBehaviour(SmartBlockEntity be) { this.blockEntity = be; }

    public abstract BehaviourType<?> getType();

    public void initialize() {}
    public void tick() {}
    public void read(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {}
    public void write(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {}
    /** The block entity is unloaded or removed. */
    public void unload() {}
    /** The block is broken (IBE.onRemove). */
    public void destroy() {}

    public BlockPos getPos() { return blockEntity.getBlockPos(); }
    public Level getWorld() { return blockEntity.getLevel(); }
}
