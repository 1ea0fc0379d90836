// Stand-in for Minecraft's Level (the host): a world kept as plain maps of positions to block states and block
// entities; block changes run the blocks' place, remove, neighbour and shape updates as Minecraft does.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    /** Stand-in record of the sounds played, in order. */
    private final List<SoundEvent> sounds = new ArrayList<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    @Override public boolean isClientSide() { return isClientSide; }
    @Override public long getGameTime() { return gameTime; }
    public MinecraftServer getServer() { return null; }
    public HolderLookup.Provider registryAccess() { return HolderLookup.Provider.EMPTY; }
    /**
     * The heights here are fixed and there is no horizontal limit; Minecraft takes the build
     * height from the dimension and also rejects positions more than thirty million blocks out
     * horizontally.
     */
    public boolean isInWorldBounds(BlockPos pos) { return pos.getY() >= -64 && pos.getY() < 320; }
    public boolean mayInteract(Player player, BlockPos pos) { return true; }

    @Override public BlockState getBlockState(BlockPos pos) { return states.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }
    /** Every block entity in the level, in the order they were added. */
    public List<BlockEntity> blockEntities() { return List.copyOf(blockEntities.values()); }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, Block.UPDATE_ALL); }
    /**
     * This always leaves air; Minecraft leaves the fluid that was in the block, so a waterlogged
     * block becomes water.
     */
    public boolean removeBlock(BlockPos pos, boolean moved) { return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | (moved ? Block.UPDATE_MOVE_BY_PISTON : 0)); }

    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        pos = pos.immutable();
        if (!isInWorldBounds(pos)) return false;
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        boolean moved = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        if (state.isAir()) states.remove(pos); else states.put(pos, state);
        if (!isClientSide) old.onRemove(this, pos, state, moved);
        else if (!old.is(state.getBlock()) && old.hasBlockEntity()) removeBlockEntity(pos);
        if (!isClientSide) state.onPlace(this, pos, old, moved);
        if (state.hasBlockEntity() && getBlockState(pos) == state) {
            BlockEntity existing = getBlockEntity(pos);
            if (existing == null || !existing.getType().isValid(state)) {
                BlockEntity created = ((net.minecraft.world.level.block.EntityBlock) state.getBlock()).newBlockEntity(pos, state);
                if (created != null) setBlockEntity(created);
            } else {
                existing.setBlockState(state);
            }
        }
        if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(pos, old, state, flags);
        if (!isClientSide && (flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighborsAt(pos, old.getBlock());
        // Shape updates reach only the six direct neighbours, and a changed neighbour is set with
        // shape and neighbour updates turned off, so nothing spreads further; in Minecraft the
        // changes cascade until a recursion limit, and a neighbour whose new shape is air is
        // destroyed, dropping its items.
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0) updateNeighbourShapes(pos, state, flags);
        return true;
    }

    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags) {
        for (Direction direction : Direction.values()) {
            BlockPos neighborPos = pos.relative(direction);
            BlockState neighbor = getBlockState(neighborPos);
            BlockState updated = neighbor.updateShape(direction.getOpposite(), state, this, neighborPos, pos);
            if (updated != neighbor) setBlock(neighborPos, updated, flags & ~Block.UPDATE_NEIGHBORS | Block.UPDATE_KNOWN_SHAPE);
        }
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        // The block entity is stored whatever state stands at its position; Minecraft's chunk
        // stores it only when that state has a block entity, and otherwise logs a warning.
        BlockEntity previous = blockEntities.put(pos, blockEntity);
        if (previous != null && previous != blockEntity) previous.setRemoved();
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        blockEntity.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) removed.setRemoved();
    }

    public boolean destroyBlock(BlockPos pos, boolean drop) { return destroyBlock(pos, drop, null); }
    public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (drop) Block.dropResources(state, this, pos, getBlockEntity(pos));
        // The breaker is ignored and the block always becomes air with no break particles or
        // sound; Minecraft keeps the block's fluid in place and shows the break effect.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    public void updateNeighborsAt(BlockPos pos, Block from) {
        for (Direction direction : new Direction[] {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH})
            neighborChanged(pos.relative(direction), from, pos);
    }
    public void neighborChanged(BlockPos pos, Block from, BlockPos fromPos) {
        if (!isClientSide) getBlockState(pos).handleNeighborChanged(this, pos, from, fromPos, false);
    }

    /** The power a neighbour sends into pos through the given side (the direction points from the neighbour to pos's side). */
    public int getSignal(BlockPos pos, Direction direction) { return getBlockState(pos).getSignal(this, pos, direction); }
    public int getBestNeighborSignal(BlockPos pos) {
        int best = 0;
        for (Direction direction : Direction.values()) best = Math.max(best, getSignal(pos.relative(direction), direction));
        return best;
    }
    public boolean hasNeighborSignal(BlockPos pos) { return getBestNeighborSignal(pos) > 0; }

    /** Sends a block change to whoever watches the level; the server's stand-in mirrors it to the client. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}
    public void blockEntityChanged(BlockPos pos) {}
    /** NeoForge: drops cached capabilities of the position. */
    public void invalidateCapabilities(BlockPos pos) {}
    /** NeoForge: the capability the block at pos gives for the context, or null. */
    public <T, C> T getCapability(net.neoforged.neoforge.capabilities.BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.getCapability(this, pos, getBlockState(pos), getBlockEntity(pos), context);
    }

    public net.minecraft.world.level.chunk.ChunkSource getChunkSource() { return new net.minecraft.world.level.chunk.ChunkSource(this); }

    public boolean addFreshEntity(Entity entity) { entities.add(entity); return true; }
    /** No entity's box overlaps the state's collision shape at pos. */
    public boolean isUnobstructed(BlockState state, BlockPos pos, CollisionContext context) {
        // Every entity that is not removed counts; Minecraft ignores entities that do not block
        // building, such as dropped items.
        for (net.minecraft.world.phys.AABB box : state.getCollisionShape(this, pos, context).move(pos.getX(), pos.getY(), pos.getZ()).toAabbs())
            for (Entity entity : entities) if (!entity.isRemoved() && entity.getBoundingBox().intersects(box)) return false;
        return true;
    }
    /** Stand-in record of the particles added, in order (a client level draws them). */
    private final List<net.minecraft.core.particles.ParticleOptions> particles = new ArrayList<>();
    public void addParticle(net.minecraft.core.particles.ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) { particles.add(particle); }
    public List<net.minecraft.core.particles.ParticleOptions> addedParticles() { return particles; }
    public List<Entity> entities() { return entities; }
    public List<? extends Player> players() { return entities.stream().filter(Player.class::isInstance).map(Player.class::cast).toList(); }

    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) { sounds.add(sound); }
    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) { sounds.add(sound); }
    public List<SoundEvent> playedSounds() { return sounds; }

    /** The nearest block shape the ray hits, or a miss at its end. */
    public BlockHitResult clip(ClipContext context) {
        // The fluid mode is never read, so fluids are never hit, and cells are found by sampling
        // about eight points per block (a ray of length 2 gives 17 steps and 18 samples);
        // Minecraft visits every cell the ray crosses and tests fluid shapes when the context
        // asks.
        Vec3 from = context.getFrom(), to = context.getTo(), delta = to.subtract(from);
        int steps = (int) Math.ceil(delta.length() * 8) + 1;
        java.util.Set<BlockPos> cells = new java.util.LinkedHashSet<>();
        for (int i = 0; i <= steps; i++) cells.add(BlockPos.containing(from.add(delta.scale((double) i / steps))));
        BlockHitResult best = null;
        for (BlockPos pos : cells) {
            BlockState state = getBlockState(pos);
            if (state.isAir()) continue;
            CollisionContext collision = CollisionContext.of(context.entity());
            VoxelShape shape = context.block() == ClipContext.Block.COLLIDER ? state.getCollisionShape(this, pos, collision) : state.getShape(this, pos, collision);
            BlockHitResult hit = shape.clip(from, to, pos);
            if (hit != null && (best == null || hit.getLocation().distanceToSqr(from) < best.getLocation().distanceToSqr(from))) best = hit;
        }
        return best != null ? best : BlockHitResult.miss(to, Direction.getNearest(delta.x, delta.y, delta.z).getOpposite(), BlockPos.containing(to));
    }

    /** Ticks the level's block entities; the server level adds scheduled block ticks. */
    public void tick() {
        gameTime++;
        tickBlockEntities();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void tickBlockEntities() {
        for (BlockEntity blockEntity : List.copyOf(blockEntities.values())) {
            if (blockEntity.isRemoved()) continue;
            var ticker = blockEntity.getBlockState().getTicker(this, (net.minecraft.world.level.block.entity.BlockEntityType) blockEntity.getType());
            if (ticker != null) ticker.tick(this, blockEntity.getBlockPos(), blockEntity.getBlockState(), blockEntity);
        }
    }

    /** Copies another level's blocks and block entities in, as a client does when it receives the chunks. */
    protected void copyBlocks(Level from) {
        from.states.forEach((pos, state) -> setBlock(pos, state, Block.UPDATE_KNOWN_SHAPE));
        for (BlockEntity source : from.blockEntities.values()) {
            BlockEntity mirror = getBlockEntity(source.getBlockPos());
            if (mirror != null) mirror.handleUpdateTag(source.getUpdateTag(registryAccess()), registryAccess());
        }
    }
}
