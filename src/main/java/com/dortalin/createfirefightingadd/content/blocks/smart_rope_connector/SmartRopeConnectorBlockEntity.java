/*
 * Implements a connector that holds up to four ropes, each on its own holder, recorded under the
 * strand's UUID in an owned map or an external map. The registered holder only supplies the shared
 * centre attachment point. initialize restores the owned holders' strands. lazyTick then drops ids
 * whose strands no longer exist, skipping its first call until the other ends have loaded. write
 * and read save each map as a list of holder data tagged with the rope id. destroy passes removal
 * on to every held rope.
 */
package com.dortalin.createfirefightingadd.content.blocks.smart_rope_connector;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBehavior;
import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBlockEntity;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerLevelRopeManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * A rope connector that holds several ropes. Each rope has its own holder: the registered holder
 * stays free and only gives the shared attachment point, so the host's rope code never mistakes
 * one rope's end for another's.
 */
public class SmartRopeConnectorBlockEntity extends SmartBlockEntity implements RopeStrandHolderBlockEntity {
    /**
     * The limit counts owned and external ropes together.
     */
    public static final int CAPACITY = 4;
    /**
     * The registered holder, created in addBehaviours. It is returned by getBehavior but never
     * entered in either map.
     */
    private RopeStrandHolderBehavior port;
    /**
     * Ropes made here (their START end) and ropes made elsewhere that end here, in the order they
     * were connected.
     */
    private final Map<UUID, RopeStrandHolderBehavior> owned = new LinkedHashMap<>();
    /**
     * Holders for the receiving end of ropes whose START is elsewhere, kept in the order they were
     * connected.
     */
    private final Map<UUID, RopeStrandHolderBehavior> external = new LinkedHashMap<>();
    /**
     * Not saved, so every new instance, including one just loaded, skips its first lazyTick
     * cleanup.
     */
    private boolean settled;

    public SmartRopeConnectorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        behaviours.add(port = new RopeStrandHolderBehavior(this));
    }

    @Override
    public RopeStrandHolderBehavior getBehavior() {
        return port;
    }

    @Override
    public Vec3 getAttachmentPoint(BlockPos pos, BlockState state) {
        // Every holder on this connector attaches at the block centre.
        return pos.getCenter();
    }

    public boolean hasCapacity() {
        return owned.size() + external.size() < CAPACITY;
    }

    public List<UUID> allConnectionIds() {
        // Returns a new list each call, with owned ids first and then external ids.
        List<UUID> ids = new ArrayList<>(owned.keySet());
        ids.addAll(external.keySet());
        return ids;
    }

    public RopeStrandHolderBehavior owner(UUID rope) {
        RopeStrandHolderBehavior holder = owned.get(rope);
        // Returns the holder only when it still owns a strand with this id. Otherwise it returns
        // null, so callers cannot destroy through an entry that no longer matches.
        return holder != null && holder.getOwnedStrand() != null && holder.getOwnedStrand().getUUID().equals(rope) ? holder : null;
    }

    public void forgetManagedConnection(UUID rope) {
        // The non-short-circuit | makes both maps try the removal. A sync is sent only when
        // something was removed.
        if (owned.remove(rope) != null | external.remove(rope) != null) notifyUpdate();
    }

    /**
     * A fresh holder for the next rope; it is kept only once a rope is tied to it.
     */
    RopeStrandHolderBehavior freeHolder() {
        return new RopeStrandHolderBehavior(this);
    }

    void remember(UUID rope, RopeStrandHolderBehavior holder, boolean owner) {
        (owner ? owned : external).put(rope, holder);
        notifyUpdate();
    }

    @Override
    public void initialize() {
        // Owned holders put their saved strands back before anything looks for them.
        owned.values().forEach(RopeStrandHolderBehavior::initialize);
        // The owned holders run before super.initialize, so they are ready before the behaviours
        // run.
        super.initialize();
    }

    /**
     * Drops ropes that are gone, e.g. cut or broken at the other end. The first call comes with
     * initialize, before the other ends have put their strands back, so it is skipped.
     */
    @Override
    public void lazyTick() {
        super.lazyTick();
        if (!(level instanceof ServerLevel server)) return;
        // The first call only sets the flag. Cleanup starts from the second call onward.
        if (!settled) { settled = true; return; }
        var ropes = ServerLevelRopeManager.getOrCreate(server);
        // Here | also checks both maps even when the first one changed. For example, one cut owned
        // rope and one broken external rope are both dropped in the same tick, with a single
        // update.
        if (owned.keySet().removeIf(id -> ropes.getStrand(id) == null) | external.keySet().removeIf(id -> ropes.getStrand(id) == null))
            notifyUpdate();
    }

    @Override
    public void destroy() {
        super.destroy();
        // Each map is copied before the loop, so the loop keeps running if the maps change while
        // holders are destroyed.
        for (RopeStrandHolderBehavior holder : List.copyOf(owned.values())) holder.destroy();
        for (RopeStrandHolderBehavior holder : List.copyOf(external.values())) holder.destroy();
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.put("OwnedRopes", save(owned, registries, clientPacket));
        tag.put("ExternalRopes", save(external, registries, clientPacket));
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // A missing key reads as an empty list, which clears the map.
        load(owned, tag.getList("OwnedRopes", Tag.TAG_COMPOUND), registries, clientPacket);
        load(external, tag.getList("ExternalRopes", Tag.TAG_COMPOUND), registries, clientPacket);
    }

    private static ListTag save(Map<UUID, RopeStrandHolderBehavior> ropes, HolderLookup.Provider registries, boolean clientPacket) {
        ListTag list = new ListTag();
        ropes.forEach((id, holder) -> {
            CompoundTag entry = new CompoundTag();
            holder.write(entry, registries, clientPacket);
            // The id is written after the holder's own data, so it takes priority over any Id key
            // the holder wrote.
            entry.putUUID("Id", id);
            list.add(entry);
        });
        return list;
    }

    private void load(Map<UUID, RopeStrandHolderBehavior> ropes, ListTag list, HolderLookup.Provider registries, boolean clientPacket) {
        // Clearing first makes a sync or load replace the connections instead of adding to stale
        // ones.
        ropes.clear();
        for (Tag element : list) {
            CompoundTag entry = (CompoundTag) element;
            // Each saved entry gets a new holder, so loaded ropes keep one holder each, just as
            // after connect.
            RopeStrandHolderBehavior holder = freeHolder();
            holder.read(entry, registries, clientPacket);
            ropes.put(entry.getUUID("Id"), holder);
        }
    }
}
