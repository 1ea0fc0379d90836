/*
 * Keeps a spatial index of rocker block entities per level, bucketed into 8-block cells of world
 * space, so that a look ray only has to be tested against nearby rockers. update() files an entity
 * under the cell of its world-space centre, and remove() drops it. Both maps are cleared on server
 * stop, and clearClient() clears only client levels. pick() casts the player's look ray, stops it
 * at the first block outline it meets, and returns the closest rocker hit. All access is
 * synchronized on the class.
 */
package com.dortalin.createfirefightingadd.content.kinetics.rocker;

import com.dortalin.createfirefightingadd.integration.sable.SableStructureCompat;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

@EventBusSubscriber(modid = "createfirefightingadd")
public final class RockerTargets {
	/**
	 * Weak keys let levels and entities that are no longer referenced elsewhere drop out of the
	 * index.
	 */
	private static final Map<Level, Map<BlockPos, Set<RockerBlockEntity>>> LEVELS = new WeakHashMap<>();
	/**
	 * Remembers each entity's current cell, so that update() and remove() can find the bucket to
	 * take it out of.
	 */
	private static final Map<RockerBlockEntity, BlockPos> CELLS = new WeakHashMap<>();

	private RockerTargets() {
	}

	private static BlockPos cell(Vec3 p) {
		// Floor division keeps negative coordinates correct: x = -3 maps to cell -1, and x = 17
		// maps to cell 2.
		return new BlockPos((int) Math.floor(p.x / 8), (int) Math.floor(p.y / 8), (int) Math.floor(p.z / 8));
	}

	static synchronized void update(RockerBlockEntity be) {
		Level world = SableStructureCompat.worldLevel(be);
		Map<BlockPos, Set<RockerBlockEntity>> cells = LEVELS.computeIfAbsent(world, k -> new HashMap<>());
		BlockPos next = cell(SableStructureCompat.transformPositionToWorld(be, Vec3.atCenterOf(be.getBlockPos())));
		BlockPos previous = CELLS.put(be, next);
		// The put above has already recorded the new cell; when the cell has not changed, nothing
		// else needs to move.
		if (next.equals(previous))
			return;
		if (previous != null && cells.containsKey(previous)) {
			cells.get(previous).remove(be);
			if (cells.get(previous).isEmpty())
				cells.remove(previous);
		}
		// Buckets compare entities by identity rather than by equals().
		cells.computeIfAbsent(next, k -> Collections.newSetFromMap(new IdentityHashMap<>())).add(be);
	}

	static synchronized void remove(RockerBlockEntity be) {
		BlockPos pos = CELLS.remove(be);
		Map<BlockPos, Set<RockerBlockEntity>> cells = LEVELS.get(SableStructureCompat.worldLevel(be));
		if (cells == null || pos == null || !cells.containsKey(pos))
			return;
		cells.get(pos).remove(be);
		if (cells.get(pos).isEmpty())
			cells.remove(pos);
	}

	public static synchronized void clearClient() {
		LEVELS.keySet().removeIf(l -> l.isClientSide);
		CELLS.keySet().removeIf(be -> be.getLevel() == null || be.getLevel().isClientSide);
	}

	@SubscribeEvent
	public static synchronized void stopped(ServerStoppedEvent event) {
		LEVELS.clear();
		CELLS.clear();
	}

	public record Target(RockerBlockEntity be, Vec3 local, Vec3 world) {
	}

	public static synchronized Target pick(Player player) {
		Map<BlockPos, Set<RockerBlockEntity>> cells = LEVELS.get(player.level());
		if (cells == null)
			return null;
		// Reach is capped at 16 blocks.
		double reach = Math.min(16, player.blockInteractionRange());
		Vec3 eye = player.getEyePosition();
		Vec3 end = eye.add(player.getLookAngle().scale(reach));
		BlockHitResult obstruction = player.level().clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
		// best holds a squared distance. When a block is hit, the 0.002 tolerance still lets a
		// rocker surface at the same spot win.
		double best = obstruction.getType() == HitResult.Type.MISS ? reach * reach : eye.distanceToSqr(obstruction.getLocation()) + .002;
		Target target = null;
		BlockPos center = cell(eye);
		// With reach 4.5, radius = ceil(8.5 / 8) = 2, so 5 x 5 x 5 cells are scanned.
		int radius = (int) Math.ceil((reach + 4) / 8);
		for (int x = -radius; x <= radius; x++) {
			for (int y = -radius; y <= radius; y++) {
				for (int z = -radius; z <= radius; z++) {
					Set<RockerBlockEntity> entries = cells.get(center.offset(x, y, z));
					if (entries == null)
						continue;
					for (RockerBlockEntity be : entries) {
						if (be.isRemoved())
							continue;
						Vec3 origin = Vec3.atLowerCornerOf(be.getBlockPos());
						Vec3 worldOrigin = SableStructureCompat.transformPositionToWorld(be, origin);
						// Both ray ends are made relative to the block origin before rotating into
						// the entity's local frame. That is why they can be transformed as
						// normals, which ignore translation.
						Vec3 a = SableStructureCompat.transformNormalToLocal(be, eye.subtract(worldOrigin));
						Vec3 b = SableStructureCompat.transformNormalToLocal(be, end.subtract(worldOrigin));
						Vec3 hit = RockerGeometry.clip(a, b, be.facing(), be.angle(1));
						if (hit == null)
							continue;
						Vec3 world = SableStructureCompat.transformPositionToWorld(be, origin.add(hit));
						double distance = eye.distanceToSqr(world);
						// Because the test is <=, a later candidate at an equal distance replaces
						// the earlier one.
						if (distance <= best) {
							best = distance;
							target = new Target(be, hit, world);
						}
					}
				}
			}
		}
		return target;
	}
}
