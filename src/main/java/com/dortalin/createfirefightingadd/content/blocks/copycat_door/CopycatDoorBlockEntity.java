package com.dortalin.createfirefightingadd.content.blocks.copycat_door;

import com.simibubi.create.content.decoration.copycat.CopycatBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class CopycatDoorBlockEntity extends CopycatBlockEntity {
	private float progress;
	private float previous;
	private boolean initialized;

	/** Creates a door block entity. */
	public CopycatDoorBlockEntity(BlockPos pos, BlockState state) {
		super(CopycatDoors.BLOCK_ENTITY.get(), pos, state);
	}

	@Override
	public void tick() {
		super.tick();
		animate(getBlockState());
		// Server only. Once the animation reaches its target, the block is flagged VISIBLE so the
		// baked model takes over from the renderer. Flag 3 notifies neighbours and sends the
		// change to clients.
		if (level != null && !level.isClientSide && progress == target(getBlockState()) && !getBlockState().getValue(CopycatDoorBlock.VISIBLE)) {
			level.setBlock(worldPosition, getBlockState().setValue(CopycatDoorBlock.VISIBLE, true), Block.UPDATE_ALL);
		}
	}

	/** Moves progress toward the door-state target; trapdoors snap to it. */
	public void animate(BlockState state) {
		float target = target(state);
		if (state.getBlock() instanceof MultidirectionalTrapdoorBlock) {
			progress = target;
			previous = target;
			initialized = true;
			return;
		}
		if (!initialized) {
			// On the first tick, a VISIBLE block is already at rest, so it starts at its target. A
			// hidden block starts at the opposite end so it animates the full swing.
			progress = state.getValue(CopycatDoorBlock.VISIBLE) ? target : 1F - target;
			initialized = true;
		}
		previous = progress;
		// Steps are at most 0.15 per tick: 0 to 1 goes 0.15, 0.30 … 0.90, then 1.0, about 7 ticks.
		progress += Mth.clamp(target - progress, -0.15F, 0.15F);
	}

	/** Returns the partial-tick door progress. */
	public float progress(float partialTick) {
		// Before the first tick, the resting pose for the current OPEN value is shown.
		return initialized ? Mth.lerp(partialTick, previous, progress) : target(getBlockState());
	}

	/** Maps one copycat door state to its destination. */
	private static float target(BlockState state) {
		return state.getValue(CopycatDoorBlock.OPEN) ? 1F : 0F;
	}

	/** Expands the render box by one block on every side. */
	@Override
	protected AABB createRenderBoundingBox() {
		return new AABB(worldPosition).inflate(1);
	}
}
