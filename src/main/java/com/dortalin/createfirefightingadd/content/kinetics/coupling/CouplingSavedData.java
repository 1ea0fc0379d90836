/*
 * Persists, per coupling feature, the set of pair ids dissolved while one end was unloaded, so
 * that end learns of it once when it loads and consumes the record. It also forwards constraint
 * removal and the pending-removal check to CouplingPhysics. One instance per feature lives in the
 * overworld's data storage and is created or loaded through get.
 */
package com.dortalin.createfirefightingadd.content.kinetics.coupling;

import com.dortalin.createfirefightingadd.integration.synaxis.CouplingPhysics;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Per-feature record of pairs dissolved from one side while the other end was unloaded, and the way to a pair's
 * physics constraint.
 */
public final class CouplingSavedData extends SavedData {
    private final MinecraftServer server;
    /**
     * Pair ids awaiting their absent end; saved as a list of UUID strings under Invalidated.
     */
    private final Set<UUID> invalidated = new HashSet<>();

    private CouplingSavedData(MinecraftServer server) {
        this.server = server;
    }

    public static CouplingSavedData get(MinecraftServer server, ResourceLocation feature) {
        // Kept in the overworld's data storage, e.g. createfirefightingadd_fluid_coupling_couplings.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(() -> new CouplingSavedData(server), (tag, $) -> load(server, tag)),
                feature.getNamespace() + "_" + feature.getPath() + "_couplings");
    }

    /** True once for a pair invalidated while this end was away; the record is cleared. */
    public boolean consume(UUID pair) {
        // setDirty runs only when the set actually changed, so repeated calls do not force a save.
        if (!invalidated.remove(pair)) return false;
        setDirty();
        return true;
    }

    public void invalidate(UUID pair) {
        // Adding an id already present is a no-op and leaves the data clean.
        if (invalidated.add(pair)) setDirty();
    }

    /** The constraint goes at the level's next physics step. */
    public void removeConstraint(ServerLevel level, UUID pair) {
        CouplingPhysics.remove(level, pair);
    }

    public boolean removalPending(ResourceKey<Level> dimension, UUID pair) {
        ServerLevel level = server.getLevel(dimension);
        // A dimension that is not loaded gives a null level and counts as no removal pending.
        return level != null && CouplingPhysics.removing(level, pair);
    }

    private static CouplingSavedData load(MinecraftServer server, CompoundTag tag) {
        CouplingSavedData data = new CouplingSavedData(server);
        for (Tag entry : tag.getList("Invalidated", Tag.TAG_STRING)) data.invalidated.add(UUID.fromString(entry.getAsString()));
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        invalidated.forEach(id -> list.add(StringTag.valueOf(id.toString())));
        tag.put("Invalidated", list);
        return tag;
    }
}
