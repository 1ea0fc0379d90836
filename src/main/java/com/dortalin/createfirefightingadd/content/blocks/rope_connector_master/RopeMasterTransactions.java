/*
 * Runs a rope master's connect and disconnect operations in two steps. capture snapshots the
 * master's endpoint, the first adapter that supports it, the rope to act on and the endpoint's
 * revision. execute later runs that snapshot only if it still matches, then removes the chosen
 * rope or creates one to a cached or searched partner. Each endpoint's persistent data holds an
 * operation tag with a revision counter and a cooldown deadline. stamp bumps both before every
 * change, so stale requests and rapid repeats are refused. A per-level budget caps the actions run
 * each game tick.
 */
package com.dortalin.createfirefightingadd.content.blocks.rope_connector_master;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;
import com.dortalin.createfirefightingadd.api.rope.ManagedRopeAdapter;
import com.dortalin.createfirefightingadd.content.blocks.fire_hose.FireHoseConnectorMode;
import com.dortalin.createfirefightingadd.integration.sable.SableStructureCompat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

final class RopeMasterTransactions {
    /**
     * Claim tag on an endpoint, holding a "Manager" UUID and a "Position" long; managed reads it
     * and drops it once it no longer matches a loaded master.
     */
    static final String CLAIM = "createfirefightingadd:rope_manager";
    private static final String STATE = "createfirefightingadd:rope_operation";
    /**
     * Keyed weakly by level, so budgets of unloaded levels can be collected without explicit
     * cleanup.
     */
    private static final Map<ServerLevel, Budget> BUDGETS = new WeakHashMap<>();
    private static final int ACTIONS_PER_TICK = 4, CHUNKS_PER_SEARCH = 128, ENTITIES_PER_SEARCH = 1024, COOLDOWN_TICKS = 100;

    private RopeMasterTransactions() {}

    /**
     * Starts at Long.MIN_VALUE so the first call for a level always resets the counter.
     */
    private static final class Budget {
        long tick = Long.MIN_VALUE;
        int actions;
    }

    /**
     * Post-increment means calls one to four in the same game tick return true and every later
     * call returns false; the counter starts again at zero when the game time changes.
     */
    static boolean takeBudget(ServerLevel level) {
        Budget budget = BUDGETS.computeIfAbsent(level, ignored -> new Budget());
        if (budget.tick != level.getGameTime()) {
            budget.tick = level.getGameTime();
            budget.actions = 0;
        }
        return budget.actions++ < ACTIONS_PER_TICK;
    }

    /**
     * Returns null on every failure, after reporting it through fail or clearing the highlight; a
     * cooling endpoint is a silent refusal, not a failure.
     */
    static Request capture(RopeMasterBlockEntity master) {
        if (!RopeMasterCompatibility.available()) return null;
        ServerLevel level = (ServerLevel) master.getLevel();
        BlockEntity endpoint = loaded(level, master.endpointPos());
        if (endpoint == null) { master.fail("no_endpoint"); return null; }
        if (cooling(endpoint, level.getGameTime())) { master.highlight(false); return null; }
        for (ManagedRopeAdapter adapter : RopeMasterCompatibility.adapters()) {
            if (!adapter.supports(endpoint)) continue;
            List<UUID> links = adapter.connections(endpoint);
            // With a selection, the rope is the selected one only while the endpoint still links
            // it, else null, which execute treats as "create". Without a selection it is the first
            // link, e.g. links [A, B] gives A and no links gives null.
            UUID rope = master.hasSelection() ? (master.managedRope() != null && links.contains(master.managedRope()) ? master.managedRope() : null) : (links.isEmpty() ? null : links.getFirst());
            return new Request(endpoint.getBlockPos(), endpoint, adapter, rope, List.copyOf(links), revision(endpoint), level.getGameTime() + COOLDOWN_TICKS, master.mode());
        }
        master.fail("unsupported");
        return null;
    }

    /**
     * Re-checks the captured request before acting: a different block entity object, a moved
     * endpoint, an expired request, a bumped revision or an active cooldown all end the call
     * silently.
     */
    static void execute(RopeMasterBlockEntity master, Request request) {
        if (!RopeMasterCompatibility.available()) return;
        ServerLevel level = (ServerLevel) master.getLevel();
        BlockEntity first = loaded(level, request.endpoint());
        if (first == null || level.getGameTime() > request.expires() || !request.endpoint().equals(master.endpointPos())
                || first != request.expected() || first.isRemoved() || revision(first) != request.revision()
                || cooling(first, level.getGameTime())) { master.highlight(false); return; }
        ManagedRopeAdapter adapter = request.adapter();
        if (!adapter.supports(first)) { master.fail("unsupported"); return; }
        // Removal branch: the request named an existing rope.
        if (request.rope() != null) {
            ManagedRopeAdapter.Link link = adapter.inspect(level, request.rope());
            if (link == null || link.other(first.getBlockPos()) == null) { master.fail("failed"); return; }
            // Protected links are refused, with a reason key that names the kind of protection.
            if (link.protection() != ManagedRopeAdapter.Protection.NONE) {
                master.fail(switch (link.protection()) { case WINCH -> "winch"; case HOOK -> "hook"; default -> "unsupported"; });
                return;
            }
            BlockEntity second = loaded(level, link.other(first.getBlockPos()));
            if (second == null || cooling(second, level.getGameTime())) { master.highlight(false); return; }
            // Stamped before removal, so both endpoints are cooled and their revisions bumped even
            // if remove throws.
            stamp(level, first, second);
            boolean removed;
            try {
                removed = adapter.remove(level, link);
            } catch (RuntimeException error) {
                CreateFireFightingAdd.LOGGER.error("Rope removal failed at {} for {}; no refund was issued", master.getBlockPos(), link.id());
                CreateFireFightingAdd.LOGGER.debug("Rope manager removal failure", error);
                master.fail("failed");
                return;
            }
            if (!removed) { master.fail("failed"); return; }
            // Neighbouring masters of both endpoints learn that the rope is gone.
            rememberBoth(level, first, second, null, link.id());
            master.select(null);
            master.remember(second.getBlockPos());
            master.refund(link.material());
            master.success();
            return;
        }
        // Creation branch: IDLE mode never creates a rope.
        if (request.mode() == FireHoseConnectorMode.IDLE) { master.highlight(false); return; }
        // Any change to the endpoint's links since capture, or a full endpoint, cancels creation
        // quietly.
        if (!adapter.connections(first).equals(request.existing()) || !adapter.hasCapacity(first)) { master.highlight(false); return; }
        ItemStack available = master.inventory.getItem(0);
        // The adapter is chosen again from the material in slot 0: the first one that accepts that
        // stack and supports the endpoint.
        adapter = RopeMasterCompatibility.adapters().stream().filter(a -> a.accepts(available) && a.supports(first)).findFirst().orElse(null);
        if (adapter == null) { master.fail("no_material"); return; }
        // The remembered partner comes first; only FREE mode falls back to a search, so other
        // modes need a valid cached partner.
        BlockEntity second = loaded(level, master.cachedPartner());
        if (!eligible(level, adapter, first, second)) second = null;
        if (second == null && request.mode() == FireHoseConnectorMode.FREE) second = find(level, adapter, first);
        if (second == null) { master.fail("no_target"); return; }
        stamp(level, first, second);
        // One item is taken out before creation. If create throws, the item stays consumed; if it
        // returns null, the item is refunded.
        ItemStack reserved = master.inventory.removeItem(0, 1);
        if (reserved.isEmpty()) { master.fail("no_material"); return; }
        ManagedRopeAdapter.Link created;
        try {
            created = adapter.create(level, first, second, reserved);
        } catch (RuntimeException error) {
            CreateFireFightingAdd.LOGGER.error("Rope creation failed at {} using {}; material was not refunded to avoid duplication", master.getBlockPos(), adapter.id());
            CreateFireFightingAdd.LOGGER.debug("Rope manager creation failure", error);
            master.fail("failed");
            return;
        }
        if (created == null) { master.refund(reserved); master.fail("failed"); return; }
        rememberBoth(level, first, second, created.id(), null);
        master.select(created.id());
        master.remember(second.getBlockPos());
        master.success();
    }

    /**
     * A partner must differ from the first endpoint, have room and not be cooling. It must lie
     * strictly inside the adapter's range, e.g. range 16 needs a squared distance below 256. Its
     * existing links must all be inspectable and unprotected, and none may already lead to the
     * first endpoint, which stops duplicate ropes.
     */
    private static boolean eligible(ServerLevel level, ManagedRopeAdapter adapter, BlockEntity first, BlockEntity second) {
        if (second == null || first == second || !adapter.supports(second) || !adapter.hasCapacity(second) || cooling(second, level.getGameTime())) return false;
        double range = adapter.range();
        if (!Double.isFinite(range) || range <= 0.0D || SableStructureCompat.distanceSquared(level, first.getBlockPos(), second.getBlockPos())
                >= range * range) return false;
        for (UUID id : adapter.connections(second)) {
            ManagedRopeAdapter.Link link = adapter.inspect(level, id);
            if (link == null || link.protection() != ManagedRopeAdapter.Protection.NONE
                    || first.getBlockPos().equals(link.other(second.getBlockPos()))) return false;
        }
        return true;
    }

    // Scans chunks in growing rings around the endpoint and its sub-level projections for the best partner.
    private static BlockEntity find(ServerLevel level, ManagedRopeAdapter adapter, BlockEntity first) {
        // The search radius is capped at 64 blocks whatever the adapter range.
        double radius = Math.min(64.0D, adapter.range());
        if (!Double.isFinite(radius) || radius <= 0.0D) return null;
        Vec3 world = SableStructureCompat.projectToWorld(level, first.getBlockPos().getCenter());
        List<SearchSpace> spaces = new ArrayList<>();
        spaces.add(new SearchSpace(level, world));
        for (SableStructureCompat.SubLevelProjection projection
                : SableStructureCompat.projectProcessingPositions(level, List.of(world), radius)) {
            // Sixteen sub-level projections at most are added to the main space, 17 spaces in all.
            if (spaces.size() >= 17) break;
            spaces.add(new SearchSpace(projection.level(), projection.positions().getFirst()));
        }
        List<Candidate> candidates = new ArrayList<>();
        Set<BlockPos> visited = new HashSet<>();
        Set<Long> chunks = new HashSet<>();
        int checked = 0;
        // Rings are counted in chunks, e.g. radius 64 gives ceil(4) + 1 = 5, so rings 0 to 5.
        int localRadius = (int) Math.ceil(radius / 16.0D) + 1;
        for (int ring = 0; ring <= localRadius; ring++) {
            for (SearchSpace space : spaces) {
                BlockPos center = BlockPos.containing(space.center());
                for (int dx = -ring; dx <= ring; dx++) for (int dz = -ring; dz <= ring; dz++) {
                    // Keeps only the square's border, so each ring visits chunks at a Chebyshev
                    // distance of exactly ring.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue;
                    int x = (center.getX() >> 4) + dx, z = (center.getZ() >> 4) + dz;
                    if (!chunks.add(ChunkPos.asLong(x, z))) continue;
                    // This break leaves only the dz loop; the check after each ring ends the whole
                    // search.
                    if (chunks.size() > CHUNKS_PER_SEARCH) break;
                    // getChunkNow returns null for a chunk not already loaded, so the search never
                    // loads chunks.
                    LevelChunk chunk = space.level().getChunkSource().getChunkNow(x, z);
                    if (chunk == null) continue;
                    for (BlockEntity be : chunk.getBlockEntities().values()) {
                        if (++checked > ENTITIES_PER_SEARCH) break;
                        // visited stops one block position from being added twice when search
                        // spaces overlap.
                        if (!visited.add(be.getBlockPos()) || !eligible(level, adapter, first, be)) continue;
                        candidates.add(new Candidate(be, managed(level, be),
                                SableStructureCompat.distanceSquared(level, first.getBlockPos(), be.getBlockPos())));
                    }
                }
            }
            if (chunks.size() > CHUNKS_PER_SEARCH || checked > ENTITIES_PER_SEARCH) break;
        }
        // Unmanaged endpoints sort first (false before true), then the nearest, then the packed
        // position as a fixed tie-break.
        candidates.sort(Comparator.comparing(Candidate::managed).thenComparingDouble(Candidate::distance)
                .thenComparingLong(candidate -> candidate.endpoint().getBlockPos().asLong()));
        return candidates.isEmpty() ? null : candidates.getFirst().endpoint();
    }

    private record SearchSpace(Level level, Vec3 center) {}

    private record Candidate(BlockEntity endpoint, boolean managed, double distance) {}

    /**
     * With no claim tag, an endpoint counts as managed only if an adjacent master targets it, and
     * that master is asked to refresh its claim. With a claim, an unloaded claim position still
     * counts as managed. A loaded master with the same identity and endpoint confirms it; any
     * other result drops the claim.
     */
    private static boolean managed(ServerLevel level, BlockEntity endpoint) {
        CompoundTag claim = endpoint.getPersistentData().getCompound(CLAIM);
        if (!claim.hasUUID("Manager")) {
            for (Direction direction : Direction.values()) {
                BlockEntity adjacent = loaded(level, endpoint.getBlockPos().relative(direction));
                if (adjacent instanceof RopeMasterBlockEntity master && master.endpointPos().equals(endpoint.getBlockPos())) {
                    master.refreshClaim();
                    return true;
                }
            }
            return false;
        }
        BlockPos position = BlockPos.of(claim.getLong("Position"));
        if (!level.isLoaded(position)) return true;
        if (loaded(level, position) instanceof RopeMasterBlockEntity master
                && master.identity().equals(claim.getUUID("Manager"))
                && master.endpointPos().equals(endpoint.getBlockPos())) return true;
        endpoint.getPersistentData().remove(CLAIM);
        endpoint.setChanged();
        return false;
    }

    /**
     * Updates the adjacent masters of both endpoints that target that endpoint and have no
     * selection, no rope or the removed rope. Each one is pointed at the opposite endpoint and
     * selects the created id, which is null after a removal.
     */
    private static void rememberBoth(ServerLevel level, BlockEntity first, BlockEntity second, UUID created, UUID removed) {
        for (BlockEntity endpoint : List.of(first, second)) for (Direction direction : Direction.values()) {
            BlockEntity be = loaded(level, endpoint.getBlockPos().relative(direction));
            if (be instanceof RopeMasterBlockEntity master && master.endpointPos().equals(endpoint.getBlockPos())
                    && (!master.hasSelection() || master.managedRope() == null || master.managedRope().equals(removed))) {
                master.remember(endpoint == first ? second.getBlockPos() : first.getBlockPos());
                master.select(created);
                master.success();
            }
        }
    }

    /**
     * A null or unloaded position gives null instead of forcing a chunk load.
     */
    private static BlockEntity loaded(ServerLevel level, BlockPos pos) {
        return pos != null && level.isLoaded(pos) ? level.getBlockEntity(pos) : null;
    }

    /**
     * A missing tag reads as 0, so a fresh endpoint has revision 0.
     */
    private static long revision(BlockEntity endpoint) {
        return endpoint.getPersistentData().getCompound(STATE).getLong("Revision");
    }

    private static boolean cooling(BlockEntity endpoint, long now) {
        return endpoint.getPersistentData().getCompound(STATE).getLong("Until") > now;
    }

    /**
     * Replaces the whole tag on both endpoints: revision plus one, and a cooldown until now + 100
     * ticks.
     */
    private static void stamp(ServerLevel level, BlockEntity first, BlockEntity second) {
        for (BlockEntity endpoint : List.of(first, second)) {
            CompoundTag state = new CompoundTag();
            state.putLong("Revision", revision(endpoint) + 1L);
            state.putLong("Until", level.getGameTime() + COOLDOWN_TICKS);
            endpoint.getPersistentData().put(STATE, state);
            endpoint.setChanged();
        }
    }

    /**
     * Snapshot taken by capture; expected holds the exact block entity object, which execute
     * compares by identity.
     */
    record Request(BlockPos endpoint, BlockEntity expected, ManagedRopeAdapter adapter, UUID rope, List<UUID> existing, long revision, long expires, FireHoseConnectorMode mode) {}
}
