/*
 * Keeps a persistent set of rope UUIDs recorded as attached to hooks. get always loads it from the
 * overworld's data storage, so every level shares one set. attach and release call setDirty only
 * when the set actually changes. save writes the set as a "Ropes" list of UUID strings, which load
 * parses back.
 */
package com.dortalin.createfirefightingadd.content.blocks.rope_latch;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class RopeHookAttachments extends SavedData {

    private final Set<UUID> attached = new HashSet<>();

    public static RopeHookAttachments get(final ServerLevel level) {
        return level.getServer().overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(RopeHookAttachments::new, (tag, $) -> load(tag)),
                "createfirefightingadd_rope_hook_attachments");
    }

    public boolean contains(final UUID rope) {
        return attached.contains(rope);
    }

    void attach(final UUID rope) {
        // Null ids and ids already present return without marking dirty, so unchanged data is not
        // rewritten.
        if (rope != null && attached.add(rope)) setDirty();
    }

    void release(final UUID rope) {
        if (rope != null && attached.remove(rope)) setDirty();
    }

    private static RopeHookAttachments load(final CompoundTag tag) {
        final RopeHookAttachments data = new RopeHookAttachments();
        for (final Tag entry : tag.getList("Ropes", Tag.TAG_STRING)) {
            // An entry that is not a valid UUID string is skipped instead of aborting the whole
            // load.
            try { data.attached.add(UUID.fromString(entry.getAsString())); }
            catch (final IllegalArgumentException ignored) {}
        }

        return data;
    }

    @Override
    public CompoundTag save(final CompoundTag tag, final HolderLookup.Provider registries) {
        final ListTag list = new ListTag();
        attached.forEach(id -> list.add(StringTag.valueOf(id.toString())));
        tag.put("Ropes", list);
        return tag;
    }
}
