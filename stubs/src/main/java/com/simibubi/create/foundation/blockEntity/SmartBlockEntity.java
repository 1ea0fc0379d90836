// Stand-in for Create's SmartBlockEntity (the host): a block entity made of behaviours, ticked by its IBE block,
// initialized on its first tick, saved through read/write with a client-packet flag.
package com.simibubi.create.foundation.blockEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class SmartBlockEntity extends CachedRenderBBBlockEntity {
    private final Map<BehaviourType<?>, BlockEntityBehaviour> behaviours = new LinkedHashMap<>();
    private boolean initialized;
    private boolean chunkUnloaded;
    protected int lazyTickRate;
    protected int lazyTickCounter;

    public SmartBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        setLazyTickRate(10);
        List<BlockEntityBehaviour> list = new ArrayList<>();
        addBehaviours(list);
        list.forEach(behaviour -> behaviours.put(behaviour.getType(), behaviour));
    }

    public abstract void addBehaviours(List<BlockEntityBehaviour> behaviours);

    /** Runs on the first tick in a level. */
    public void initialize() {
        // Create posts a BlockEntityBehaviourEvent once, on the first read or initialize, so that
        // other mods can add behaviours; this stub never posts it.
        forEachBehaviour(BlockEntityBehaviour::initialize);
        lazyTick();
    }

    public void tick() {
        if (!initialized && hasLevel()) {
            initialize();
            initialized = true;
        }
        if (lazyTickCounter-- <= 0) {
            lazyTickCounter = lazyTickRate;
            lazyTick();
        }
        forEachBehaviour(BlockEntityBehaviour::tick);
    }

    public void lazyTick() {}

    public void setLazyTickRate(int slowTickRate) {
        this.lazyTickRate = slowTickRate;
        this.lazyTickCounter = slowTickRate;
    }

    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        forEachBehaviour(behaviour -> behaviour.write(tag, registries, clientPacket));
    }

    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        forEachBehaviour(behaviour -> behaviour.read(tag, registries, clientPacket));
    }

    @Override protected final void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) { read(tag, registries, false); }
    @Override protected final void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) { write(tag, registries, false); }
    @Override public CompoundTag writeClient(CompoundTag tag, HolderLookup.Provider registries) { write(tag, registries, true); return tag; }
    @Override public void readClient(CompoundTag tag, HolderLookup.Provider registries) { read(tag, registries, true); }

    /** The block was removed (not unloaded). */
    public void remove() {}

    /** The block was broken: IBE.onRemove calls this before the block entity goes. */
    public void destroy() { forEachBehaviour(BlockEntityBehaviour::destroy); }

    /** Unloaded or removed. */
    public void invalidate() { forEachBehaviour(BlockEntityBehaviour::unload); }

    @Override public void setRemoved() {
        super.setRemoved();
        if (!chunkUnloaded) remove();
        invalidate();
    }

    @Override public void onChunkUnloaded() {
        super.onChunkUnloaded();
        chunkUnloaded = true;
    }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntityBehaviour> T getBehaviour(BehaviourType<T> type) { return (T) behaviours.get(type); }

    public void forEachBehaviour(Consumer<BlockEntityBehaviour> action) { List.copyOf(behaviours.values()).forEach(action); }
}
