/*
 * Keeps a per-level spatial index of coupling block entities. Each entry is stored by endpoint id
 * and by a 4-block grid cell of its world anchor. update files an entity into its cell and wakes
 * nearby candidates when the cell changes; remove undoes both. nearby scans the 27 surrounding
 * cells, filters by compatibility and search range, and sorts the results. Entries change only
 * through update, remove and clear, so callers must report moves and unloads.
 */
package com.dortalin.createfirefightingadd.content.fluids.coupling;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

final class FluidCouplingIndex {
    /**
     * Weak keys let a Level's index be released once nothing else references that Level.
     */
    private static final Map<Level, FluidCouplingIndex> WORLDS = new WeakHashMap<>();

    private final Map<UUID, FluidCouplingBlockEntity> endpoints = new HashMap<>();
    private final Map<BlockPos, Set<FluidCouplingBlockEntity>> cells = new HashMap<>();
    /**
     * Identity keys track each instance by reference, whatever its equals and hashCode do.
     */
    private final Map<FluidCouplingBlockEntity, BlockPos> positions = new IdentityHashMap<>();

    static FluidCouplingIndex of(Level level) {
        return WORLDS.computeIfAbsent(level, key -> new FluidCouplingIndex());
    }

    static void clear() {
        WORLDS.clear();
    }

    FluidCouplingBlockEntity find(UUID id) {
        return id == null ? null : endpoints.get(id);
    }

    /** Four-block grid cell of a world-space anchor. */
    private BlockPos cell(Vec3 worldAnchor) {
        // floor keeps cells 4 wide on both sides of zero: x = -0.5 gives floor(-0.125) = -1, where
        // an int cast would give 0.
        return new BlockPos((int) Math.floor(worldAnchor.x / 4),
                (int) Math.floor(worldAnchor.y / 4),
                (int) Math.floor(worldAnchor.z / 4));
    }

    void update(FluidCouplingBlockEntity be) {
        // A later entity registered under the same id replaces the earlier one in the id map.
        endpoints.put(be.endpointId(), be);
        BlockPos next = cell(be.worldAnchor());
        BlockPos old = positions.put(be, next);
        // An unchanged cell returns early without waking, so neighbours are woken only on first
        // insertion or on a move between cells.
        if (next.equals(old)) return;
        if (old != null) removeCell(be, old);
        cells.computeIfAbsent(next, key -> new HashSet<>()).add(be);
        wake(be);
    }

    void remove(FluidCouplingBlockEntity be) {
        // The two-argument remove drops the id only while it still maps to this entity, so a newer
        // entity with the same id keeps its entry.
        endpoints.remove(be.endpointId(), be);
        BlockPos cell = positions.remove(be);
        if (cell != null) removeCell(be, cell);
    }

    private void removeCell(FluidCouplingBlockEntity be, BlockPos cell) {
        Set<FluidCouplingBlockEntity> entries = cells.get(cell);
        if (entries == null) return;
        entries.remove(be);
        // Empty sets are dropped so the cell map does not keep growing.
        if (entries.isEmpty()) cells.remove(cell);
    }

    void wake(FluidCouplingBlockEntity be) {
        nearby(be).forEach(FluidCouplingBlockEntity::wakeSearch);
    }

    List<FluidCouplingBlockEntity> nearby(FluidCouplingBlockEntity be) {
        List<FluidCouplingBlockEntity> result = new ArrayList<>();
        BlockPos center = cell(be.worldAnchor());
        // The cube of 3 by 3 by 3 cells reaches at least 4 blocks beyond the centre cell in every
        // direction, which covers the largest search range of 3 blocks.
        for (int x = -1; x <= 1; x++)
            for (int y = -1; y <= 1; y++)
                for (int z = -1; z <= 1; z++) {
                    Set<FluidCouplingBlockEntity> entries =
                            cells.get(center.offset(x, y, z));
                    if (entries == null) continue;
                    for (FluidCouplingBlockEntity other : entries) {
                        // Compatibility is asked of other about be, and the range rule follows
                        // be's type.
                        if (other != be && !other.isRemoved() &&
                                other.settings().type().accepts(be.settings().type()) &&
                                inSearchRange(be.settings().type(),
                                        be.worldAnchor(), other.worldAnchor()))
                            result.add(other);
                    }
                }
        // Ties in distance are broken by endpointId, so the order does not depend on HashSet
        // iteration.
        result.sort(Comparator.comparingDouble((FluidCouplingBlockEntity other) ->
                        other.worldAnchor().distanceToSqr(be.worldAnchor()))
                .thenComparing(FluidCouplingBlockEntity::endpointId));
        return result;
    }

    static boolean inside(Vec3 a, Vec3 b, double range) {
        return Math.abs(a.x - b.x) <= range && Math.abs(a.y - b.y) <= range && Math.abs(a.z - b.z) <= range;
    }

    /**
     * Locking interfaces search within a three-block radius; free couplings
     * use a 1.5-block cube around the anchor.
     */
    static boolean inSearchRange(FluidCouplingInterfaces type, Vec3 a, Vec3 b) {
        // For example, anchors 2 blocks apart in both x and y have a squared distance of 8, so
        // they match for locking types but not for FREE, since 2 exceeds 1.5.
        return type.locksConstraint() ? a.distanceToSqr(b) <= 9.0 : inside(a, b, 1.5);
    }
}
