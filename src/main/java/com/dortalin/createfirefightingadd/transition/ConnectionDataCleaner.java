/*
 * Two passes over world NBT share one set of rope UUIDs. discover and discoverDocument walk the
 * data first and record rope UUIDs found under tags whose id starts with the mod prefix. clean and
 * cleanDocument then walk it again: they strip link keys, drop the mod's own constraint records,
 * and detach foreign tags whose rope UUID was recorded. Discovery must finish over every document
 * before any cleaning, or ropes referenced across files are missed. The public counters accumulate
 * across all clean calls on the instance.
 */
package com.dortalin.createfirefightingadd.transition;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/** Removes this mod's connection data from world NBT while leaving the blocks themselves in place. */
public final class ConnectionDataCleaner {
    private static final String MOD = "createfirefightingadd:";
    /**
     * Keys removed from any tag whose id has the mod prefix; removing several keys from one tag
     * still counts that tag only once in disconnectedRecords.
     */
    private static final Set<String> LINKS = Set.of(
            "PartnerPos", "PartnerSubLevel", "PartnerEndpointId", "PartnerMoving", "ManagedByConnectorPos",
            "ManagedByConnectorSubLevel", "ManagedByConnectorId", "HoseRoute", "FireHoseConnection",
            "CouplingPartner", "CouplingPair", "CouplingEstablished", "CouplingAligning", "CouplingReference",
            "RenderLink", "FluidRenderLink", "FluidConnected", "HoseDeployment", "OwnedRopes",
            "ExternalRopes", "ConnectionCount", "OwnStrand", "HasRopeAttached", "Strand",
            "BracketStrand", "BracketFirstLength", "PhysicalAnchors", "PhysicalOwner", "PhysicalOwnerSubLevel",
            "PhysicalEndpoint", "PhysicalStrand", "PhysicalSegment", "PhysicalLength", "PhysicalAngle",
            "PinnedRope", "PinnedNode", "TailSegments", "SlidingTailLength", "RopeOwner",
            "SearchUntil", "ManagedRope", "ClaimedEndpoint", "Partner", "PartnerStructure",
            "Selected", "AttachedPos", "AttachedSubLevel", "AttachedEndpointId",
            "CachedPos", "CachedSubLevel", "CachedEndpointId");
    private final Set<UUID> ropes = new HashSet<>();
    public int removedConstraints;
    public int disconnectedRecords;

    private static boolean own(CompoundTag t) { return t.getString("id").startsWith(MOD); }
    /**
     * Accepts both the int-array form that hasUUID recognises and a string form; a missing or
     * malformed string yields null instead of an exception.
     */
    private static UUID uuid(CompoundTag t, String key) {
        if (t.hasUUID(key)) return t.getUUID(key);
        try { return UUID.fromString(t.getString(key)); } catch (IllegalArgumentException e) { return null; }
    }

    /**
     * Recurses into every nested compound and list, so rope references anywhere below an owned tag
     * are gathered, including Strand's uuid and the Id of each OwnedRopes or ExternalRopes
     * compound.
     */
    private void collectRopes(Tag raw) {
        if (raw instanceof CompoundTag tag) {
            for (String key : List.of("HasRopeAttached", "PinnedRope", "BracketStrand", "PhysicalStrand", "ManagedRope")) {
                UUID id = uuid(tag, key); if (id != null) ropes.add(id);
            }
            UUID id = uuid(tag.getCompound("Strand"), "uuid"); if (id != null) ropes.add(id);
            for (String key : List.of("OwnedRopes", "ExternalRopes")) {
                for (Tag e : tag.getList(key, Tag.TAG_COMPOUND)) {
                    // getList with TAG_COMPOUND gives an empty list when the stored list holds
                    // another element type, so this cast only ever sees compounds.
                    id = uuid((CompoundTag) e, "Id"); if (id != null) ropes.add(id);
                }
            }
            for (String key : tag.getAllKeys()) collectRopes(tag.get(key));
        } else if (raw instanceof ListTag list) {
            for (Tag e : list) collectRopes(e);
        }
    }

    public void discover(Tag raw) {
        if (raw instanceof CompoundTag tag) {
            // Only tags carrying the mod id seed the rope set, but recursion continues through
            // every tag, so owned entries nested inside foreign structures are still reached.
            if (own(tag)) collectRopes(tag);
            for (String key : tag.getAllKeys()) discover(tag.get(key));
        } else if (raw instanceof ListTag list) {
            for (Tag e : list) discover(e);
        }
    }

    /** The rope hook attachment file lists rope UUIDs directly as strings. */
    public void discoverDocument(String name, CompoundTag root) {
        if (name.equals("createfirefightingadd_rope_hook_attachments.dat")
                || name.equals("createfirefightingadd_rope_hook_attachments.dat_old")) {
            // Malformed strings are skipped; the whole root is then scanned by discover as well.
            for (Tag e : root.getCompound("data").getList("Ropes", Tag.TAG_STRING)) {
                try { ropes.add(UUID.fromString(e.getAsString())); } catch (IllegalArgumentException ignored) {}
            }
        }
        discover(root);
    }

    public void cleanDocument(String name, CompoundTag root) {
        clean(root);
        // Strips a trailing .dat or .dat_old, so createfirefightingadd_couplings.dat_old maps to
        // createfirefightingadd_couplings, and both the current and previous copy of these four
        // files are emptied.
        String stem = name.replaceFirst("\\.dat(?:_old)?$", "");
        if (Set.of("createfirefightingadd_rope_hook_attachments", "createfirefightingadd_hose_routes",
                "createfirefightingadd_couplings", "createfirefightingadd_fluid_coupling_couplings")
                .contains(stem)) {
            // This runs after clean, so the file keeps its outer structure but loses every entry.
            root.put("data", new CompoundTag());
        }
    }

    /** Only this mod's ball/fluid coupling constraints are removable; other Synaxis constraints stay intact. */
    private boolean ourConstraint(CompoundTag record) {
        CompoundTag owner = record.getCompound("key").getCompound("owner");
        return owner.getString("type").equals("synaxis:system")
                && Set.of("createfirefightingadd:ball_coupling", "createfirefightingadd:fluid_coupling")
                .contains(owner.getString("system"));
    }

    public void clean(Tag raw) {
        if (raw instanceof CompoundTag tag) {
            if (tag.getString("type").equals("createfirefightingadd:fire_hose")) {
                boolean changed = false;
                for (String key : List.of("partner", "partner_sublevel", "partner_moving", "partner_endpoint_id")) {
                    if (tag.contains(key)) { tag.remove(key); changed = true; }
                }
                if (changed) { tag.putBoolean("controller", false); disconnectedRecords++; }
            }
            ListTag records = tag.getList("records", Tag.TAG_COMPOUND);
            // Iterates backwards so that removing index i does not shift the indices still to be
            // checked.
            for (int i = records.size() - 1; i >= 0; i--) if (ourConstraint(records.getCompound(i))) {
                records.remove(i); removedConstraints++;
            }
            UUID attached = uuid(tag, "HasRopeAttached"), strand = uuid(tag.getCompound("Strand"), "uuid");
            if (own(tag)) {
                boolean changed = false;
                for (String key : LINKS) if (tag.contains(key)) { tag.remove(key); changed = true; }
                if (tag.contains("Controller")) tag.putBoolean("Controller", false);
                if (changed) disconnectedRecords++;
            } else if ((attached != null && ropes.contains(attached)) || (strand != null && ropes.contains(strand))) {
                tag.remove("OwnStrand"); tag.remove("HasRopeAttached"); tag.remove("Strand"); disconnectedRecords++;
            }
            CompoundTag components = tag.getCompound("components");
            components.remove("createfirefightingadd:smart_rope_selection");
            // Iterates over a copy of the key set, so changes made during the recursive walk
            // cannot disturb this iteration.
            for (String key : new ArrayList<>(tag.getAllKeys())) clean(tag.get(key));
        } else if (raw instanceof ListTag list) {
            for (Tag e : list) clean(e);
        }
    }
}
