// Stand-in for Synaxis's constraint system (the host): joints between two bodies, kept per level as saved records
// {key: {owner: {type: "synaxis:system", system: <owner id>}, id}, joint}. Joints added or removed take effect at the
// level's next physics step (the end of each server tick); transient joints are never saved. It moves nothing.
package dev.synaxis.api;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class SynaxisConstraints extends SavedData {
    public static final String FILE = "synaxis_constraints";
    private static final Map<ServerLevel, SynaxisConstraints> LEVELS = new WeakHashMap<>();
    private static boolean stepping;
    private final Map<UUID, CompoundTag> live = new LinkedHashMap<>(), adding = new LinkedHashMap<>();
    private final Set<UUID> removing = new HashSet<>(), transients = new HashSet<>();

    public static synchronized SynaxisConstraints of(ServerLevel level) {
        if (!stepping) {
            stepping = true;
            NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, event -> {
                for (ServerLevel each : event.getServer().getAllLevels()) if (LEVELS.get(each) != null) LEVELS.get(each).step();
            });
        }
        return LEVELS.computeIfAbsent(level, key -> key.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(SynaxisConstraints::new, SynaxisConstraints::load), FILE));
    }

    /** Adds a joint owned by a system (a mod's feature id); it is live from the next step. */
    public void add(ResourceLocation system, UUID id, CompoundTag joint, boolean saved) {
        CompoundTag owner = new CompoundTag();
        owner.putString("type", "synaxis:system");
        owner.putString("system", system.toString());
        CompoundTag key = new CompoundTag();
        key.put("owner", owner);
        key.putUUID("id", id);
        CompoundTag record = new CompoundTag();
        record.put("key", key);
        record.put("joint", joint);
        adding.put(id, record);
        if (!saved) transients.add(id);
        setDirty();
    }

    public boolean live(UUID id) { return live.containsKey(id) && !removing.contains(id); }
    /** Live, or being added. */
    public boolean contains(UUID id) { return adding.containsKey(id) || live(id); }
    public boolean removing(UUID id) { return removing.contains(id); }
    /** Removes the joint at the next step (one still being added is dropped at once). */
    public void remove(UUID id) {
        if (adding.remove(id) != null) transients.remove(id);
        if (live.containsKey(id)) removing.add(id);
        setDirty();
    }

    /** The physics step: removals, then additions, take effect. */
    public void step() {
        for (UUID id : removing) { live.remove(id); transients.remove(id); }
        removing.clear();
        live.putAll(adding);
        adding.clear();
    }

    public List<CompoundTag> records() { return new ArrayList<>(live.values()); }

    private static SynaxisConstraints load(CompoundTag tag, HolderLookup.Provider registries) {
        SynaxisConstraints constraints = new SynaxisConstraints();
        for (Tag record : tag.getList("records", Tag.TAG_COMPOUND))
            constraints.live.put(((CompoundTag) record).getCompound("key").getUUID("id"), (CompoundTag) record);
        return constraints;
    }

    /** The saved joints as they stand after the pending changes. */
    @Override public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag records = new ListTag();
        Map<UUID, CompoundTag> after = new LinkedHashMap<>(live);
        removing.forEach(after::remove);
        after.putAll(adding);
        after.forEach((id, record) -> { if (!transients.contains(id)) records.add(record); });
        tag.put("records", records);
        return tag;
    }
}
