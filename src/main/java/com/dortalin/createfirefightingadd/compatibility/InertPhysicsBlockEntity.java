/*
 * Keeps a block's saved NBT intact while the block has no behavior. The tag read on load is copied
 * into retained and merged back into every save.
 */
package com.dortalin.createfirefightingadd.compatibility;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A stable data envelope for disabled physics blocks. It never contacts Sable/Synaxis/physics APIs. */
public final class InertPhysicsBlockEntity extends BlockEntity {
    private CompoundTag retained = new CompoundTag();
    public InertPhysicsBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }
    /**
     * Copies the whole tag, including keys the superclass reads, so nothing loaded is dropped.
     */
    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) { super.loadAdditional(tag, registries); retained = tag.copy(); }
    /**
     * Retained keys go in before super runs, so anything super writes wins over a retained key of
     * the same name.
     */
    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) { tag.merge(retained.copy()); super.saveAdditional(tag, registries); }
}
