// Stand-in for Minecraft's ServerLevel (the host): the server's level; runs scheduled block ticks and block-entity
// tickers each tick, and mirrors block changes to a connected stand-in client.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<ScheduledTick> scheduled = new ArrayList<>();
    private ClientLevel watcher;

    private record ScheduledTick(BlockPos pos, Block block, long due) {}

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override public MinecraftServer getServer() { return server; }

    private net.minecraft.world.level.storage.DimensionDataStorage dataStorage;
    /** The level's saved data, kept in the world's data folder (this host runs only the overworld). */
    public net.minecraft.world.level.storage.DimensionDataStorage getDataStorage() {
        if (dataStorage == null) dataStorage = new net.minecraft.world.level.storage.DimensionDataStorage(server.getWorldPath(net.minecraft.world.level.storage.LevelResource.DATA), registryAccess());
        return dataStorage;
    }
    @Override public List<ServerPlayer> players() { return entities.stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList(); }

    /**
     * Duplicates are all kept and each fires; Minecraft ignores a tick scheduled for a position
     * and block that already has one pending.
     */
    @Override public void scheduleTick(BlockPos pos, Block block, int delay) { scheduled.add(new ScheduledTick(pos.immutable(), block, gameTime + delay)); }

    @Override public void tick() {
        gameTime++;
        List<ScheduledTick> due = new ArrayList<>();
        for (Iterator<ScheduledTick> it = scheduled.iterator(); it.hasNext(); ) {
            ScheduledTick tick = it.next();
            if (tick.due() <= gameTime) { due.add(tick); it.remove(); }
        }
        // Due ticks run in the order they were scheduled, not in Minecraft's order by due time and
        // priority.
        for (ScheduledTick tick : due) {
            BlockState state = getBlockState(tick.pos());
            if (state.is(tick.block())) state.tick(this, tick.pos(), random);
        }
        tickBlockEntities();
        for (net.minecraft.world.entity.Entity entity : List.copyOf(entities)) if (!entity.isRemoved()) entity.tick();
        dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem.tick(this);
    }

    /** Stand-in record of the particles the server sent to its players, in order. */
    private final List<net.minecraft.core.particles.ParticleOptions> particles = new ArrayList<>();
    public <T extends net.minecraft.core.particles.ParticleOptions> int sendParticles(T type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        particles.add(type);
        // Counts every player in the level; Minecraft counts only players near enough to be sent
        // the packet.
        return players().size();
    }
    public List<net.minecraft.core.particles.ParticleOptions> sentParticles() { return particles; }
    public List<ServerPlayer> getPlayers(java.util.function.Predicate<? super ServerPlayer> filter) { return players().stream().filter(filter).toList(); }

    /** The stand-in client's level that mirrors this one while a local player is connected. */
    public void setWatcher(ClientLevel client) { watcher = client; }

    @Override public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        if (watcher == null) return;
        BlockEntity blockEntity = getBlockEntity(pos);
        watcher.receiveBlockUpdate(pos, getBlockState(pos), blockEntity == null ? null : blockEntity.getUpdateTag(registryAccess()));
    }

    /** Stand-in chunk system: the 16x16 columns unloaded, with the saved tags of their block entities. */
    private final java.util.Map<Long, java.util.Map<BlockPos, net.minecraft.nbt.CompoundTag>> unloadedChunks = new java.util.HashMap<>();

    private static long chunkKey(BlockPos pos) { return (long) (pos.getX() >> 4) << 32 | (pos.getZ() >> 4) & 0xFFFFFFFFL; }

    /**
     * Every chunk counts as present until unloadChunk is called for it; Minecraft reports only
     * chunks that are actually loaded.
     */
    @Override public boolean hasChunkAt(BlockPos pos) { return !unloadedChunks.containsKey(chunkKey(pos)); }
    @Override public boolean isLoaded(BlockPos pos) { return hasChunkAt(pos); }

    /** Unloads the chunk holding pos, as when no player is near: its block entities are saved, told they unload and
     *  dropped; its blocks stay where code that asks hasChunkAt first does not look. */
    public void unloadChunk(BlockPos pos) {
        java.util.Map<BlockPos, net.minecraft.nbt.CompoundTag> saved = new java.util.HashMap<>();
        for (BlockEntity blockEntity : blockEntities()) {
            if (chunkKey(blockEntity.getBlockPos()) != chunkKey(pos)) continue;
            saved.put(blockEntity.getBlockPos(), blockEntity.saveWithFullMetadata(registryAccess()));
            blockEntity.onChunkUnloaded();
            removeBlockEntity(blockEntity.getBlockPos());
        }
        unloadedChunks.put(chunkKey(pos), saved);
    }

    /** Loads the chunk back: its block entities are read from their saved tags. */
    public void loadChunk(BlockPos pos) {
        java.util.Map<BlockPos, net.minecraft.nbt.CompoundTag> saved = unloadedChunks.remove(chunkKey(pos));
        if (saved != null) saved.forEach((at, tag) -> setBlockEntity(BlockEntity.loadStatic(at, getBlockState(at), tag, registryAccess())));
    }
}
