// Stand-in for Create's SyncedBlockEntity (the host): a block entity whose client copy is kept in step through update tags.
package com.simibubi.create.foundation.blockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class SyncedBlockEntity extends BlockEntity {
    public SyncedBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return writeClient(new CompoundTag(), registries); }
    @Override public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) { readClient(tag, registries); }

    public CompoundTag writeClient(CompoundTag tag, HolderLookup.Provider registries) { saveAdditional(tag, registries); return tag; }
    public void readClient(CompoundTag tag, HolderLookup.Provider registries) { loadAdditional(tag, registries); }

    /**
     * With no getUpdatePacket override, the vanilla default of null means this resends only the
     * block state, not the entity's data; Create overrides it to send a data packet.
     */
    public void sendData() {
        if (level != null && !level.isClientSide) level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    public void notifyUpdate() {
        setChanged();
        sendData();
    }
}
