/*
 * Keeps a per-level spatial index of server rope strands, bucketed into 16-block section cells, so
 * that rope latches can find a rope point inside their capture area. Latches call request to
 * switch indexing on for a short window. observe then files each rope's bounds into every cell it
 * overlaps, and forget or re-observation removes old entries. search walks the cells under a
 * capture area and checks inner rope points one at a time from a per-rope cursor. Tick-scoped
 * budgets cap both indexing and searching, so a single game tick does bounded work.
 */
package com.dortalin.createfirefightingadd.content.blocks.rope_latch;

import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerRopeStrand;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.createmod.catnip.data.WorldAttached;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;

import org.joml.Vector3d;

public final class RopeLatchIndex {
    public record Hit(ServerRopeStrand rope, int point) {
    }

    public static final double RADIUS = 0.625;
    /**
     * Each level gets its own lazily created index.
     */
    private static final WorldAttached<RopeLatchIndex> WORLDS = new WorldAttached<>(level -> new RopeLatchIndex());
    private final Map<UUID, Entry> entries = new HashMap<>();
    private final Map<Long, LinkedHashSet<Entry>> cells = new HashMap<>();
    /**
     * The game tick up to which observe keeps indexing. It starts at MIN_VALUE, so nothing is
     * indexed until the first request.
     */
    private long requestedUntil = Long.MIN_VALUE;
    /**
     * budgetTick and maintenanceBudget refill to 1024 cell operations the first time observe runs
     * in a new tick.
     */
    private long budgetTick = Long.MIN_VALUE;
    private int maintenanceBudget;
    /**
     * searchTick and the three budgets below it are reset on the first search of each tick. They
     * are shared by every latch in the level.
     */
    private long searchTick = Long.MIN_VALUE;
    private int pointBudget;
    private int candidateBudget;
    private int captureBudget;

    public static void request(ServerLevel level) {
        // Each call extends the window to 12 ticks from now. Latches that keep calling keep
        // indexing alive.
        WORLDS.get(level).requestedUntil = level.getGameTime() + 12L;
    }

    public static void observe(ServerLevel level, Object rope, BoundingBox3d bounds) {
        if (!(rope instanceof ServerRopeStrand strand)) return;
        var index = WORLDS.get(level);
        var tick = level.getGameTime();
        // Ropes are only tracked while some latch has recently asked for them
        if (tick > index.requestedUntil) return;
        var previous = index.entries.get(strand.getUUID());
        // A rope indexed less than 10 ticks ago is not re-indexed, even if it has moved.
        if (previous != null && tick - previous.updated < 10L) return;
        var box = new AABB(bounds.minX, bounds.minY, bounds.minZ, bounds.maxX, bounds.maxY, bounds.maxZ);
        // Non-finite bounds would produce nonsense cell ranges, so such ropes are skipped.
        if (!Double.isFinite(box.getSize())) return;
        int x0 = cell(box.minX);
        int y0 = cell(box.minY);
        int z0 = cell(box.minZ);
        int x1 = cell(box.maxX);
        int y1 = cell(box.maxY);
        int z1 = cell(box.maxZ);
        long volume = (long) (x1 - x0 + 1) * (y1 - y0 + 1) * (z1 - z0 + 1);
        // A rope is only indexed if its bounds cover at most 256 cells. For example, 5×5×5 = 125
        // cells is accepted, while 7×7×7 = 343 cells is rejected and the rope stays out of the
        // index.
        if (volume <= 0L || volume > 256L) return;
        if (index.budgetTick != tick) {
            index.budgetTick = tick;
            index.maintenanceBudget = 1024;
        }
        // The cost covers both inserting the new cells and removing the old ones. For example, a
        // rope covering 8 cells that was previously in 6 costs 14. If the budget can't cover that,
        // the update waits for a later tick and the old entry stays.
        int cost = (int) volume + (previous == null ? 0 : previous.keys.size());
        if (index.maintenanceBudget < cost) return;
        index.maintenanceBudget -= cost;
        // The old entry must leave every bucket before the replacement is added, or the rope would
        // appear twice in cells.
        if (previous != null) index.remove(previous);
        // Carrying over the cursor lets point scanning resume where it left off. A new rope starts
        // at point 1, the first inner point.
        var entry = new Entry(strand, box, tick, previous == null ? 1 : previous.cursor);
        index.entries.put(strand.getUUID(), entry);
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    var key = SectionPos.asLong(x, y, z);
                    entry.keys.add(key);
                    index.cells.computeIfAbsent(key, value -> new LinkedHashSet<>()).addLast(entry);
                }
            }
        }
    }

    public static void forget(ServerLevel level, Object rope) {
        if (!(rope instanceof ServerRopeStrand strand)) return;
        var index = WORLDS.get(level);
        var entry = index.entries.get(strand.getUUID());
        // The entry is only removed if it still refers to this exact strand object.
        if (entry != null && entry.rope.get() == strand) index.remove(entry);
    }

    /**
     * Returns the first inner rope point found inside the area, or null. Any limit that runs out
     * ends the entire search with null, not just the current cell.
     */
    static Hit search(ServerLevel level, RopeCaptureArea area) {
        var index = WORLDS.get(level);
        if (index.searchTick != level.getGameTime()) {
            index.searchTick = level.getGameTime();
            index.pointBudget = 2048;
            index.candidateBudget = 256;
            index.captureBudget = 2;
        }
        // Two successful captures per tick use up the capture budget, and after that every search
        // in that tick returns null.
        if (index.pointBudget <= 0 || index.candidateBudget <= 0 || index.captureBudget <= 0) return null;
        var query = area.bounds();
        // A rope spanning several cells sits in several buckets, so this set stops it being
        // scanned twice in one search.
        var seen = new HashSet<UUID>();
        int candidates = 0;
        int scanned = 0;
        for (int x = cell(query.minX); x <= cell(query.maxX); x++)
            for (int y = cell(query.minY); y <= cell(query.maxY); y++)
                for (int z = cell(query.minZ); z <= cell(query.maxZ); z++) {
                    var bucket = index.cells.get(SectionPos.asLong(x, y, z));
                    if (bucket == null) continue;
                    int count = Math.min(32, bucket.size());
                    for (int i = 0; i < count; i++) {
                        // Rotate the bucket so later searches start with other ropes
                        var entry = bucket.removeFirst();
                        bucket.addLast(entry);
                        // These are per-search caps of 32 candidates and 256 points, checked
                        // alongside the per-tick candidate budget.
                        if (++candidates > 32 || scanned >= 256 || --index.candidateBudget < 0) return null;
                        var strand = entry.rope.get();
                        // Skips ropes that have been collected, are inactive, were last indexed
                        // more than 40 ticks ago, lie outside the query, or are refused by
                        // PinnedRopeHandle.
                        if (strand == null || !seen.add(strand.getUUID()) || !strand.isActive()
                                || level.getGameTime() - entry.updated > 40L || !entry.bounds.intersects(query)
                                || !PinnedRopeHandle.canCapture(level, strand)) continue;
                        int points = strand.getPoints().size();
                        // At most 32 points are checked per rope per search. With fewer than 3
                        // points the bound is zero or negative, so nothing is checked.
                        for (int j = 0; j < Math.min(32, points - 2) && scanned < 256; j++, scanned++) {
                            if (--index.pointBudget < 0) return null;
                            // Only inner points are checked; the cursor resumes where the last search stopped
                            if (entry.cursor < 1 || entry.cursor >= points - 1) entry.cursor = 1;
                            int point = entry.cursor++;
                            Vector3d position = strand.getPoints().get(point);
                            if (area.contains(position)) {
                                index.captureBudget--;
                                return new Hit(strand, point);
                            }
                        }
                    }
                }
        return null;
    }

    private void remove(Entry entry) {
        // The two-argument remove only unmaps the UUID if it still points to this entry, so a
        // newer entry for the same rope is left in place.
        entries.remove(entry.id, entry);
        for (long key : entry.keys) {
            var bucket = cells.get(key);
            if (bucket == null) continue;
            bucket.remove(entry);
            if (bucket.isEmpty()) cells.remove(key);
        }
    }

    // Cells are 16-block sections
    private static int cell(double value) {
        // The value is floored before dividing so negative coordinates land in the correct cell.
        // For example, -0.5 becomes -1, which goes to cell -1, and 17.3 becomes 17, which goes to
        // cell 1.
        return Math.floorDiv((int) Math.floor(value), 16);
    }

    private static final class Entry {
        final UUID id;
        final WeakReference<ServerRopeStrand> rope;
        final AABB bounds;
        final long updated;
        final Set<Long> keys = new HashSet<>();
        /**
         * The next point index to test. It is mutable so that search can advance it on a shared
         * entry.
         */
        int cursor;

        Entry(ServerRopeStrand rope, AABB bounds, long updated, int cursor) {
            this.id = rope.getUUID();
            this.rope = new WeakReference<>(rope);
            this.bounds = bounds;
            this.updated = updated;
            this.cursor = cursor;
        }
    }
}
