/*
 * Routes player clicks on this hand-crank-style block to its RockerBlockEntity. With a wrench,
 * RockerGeometry.selectionSide finds which half of the core shape was hit, and
 * RockerBlockEntity.select receives that half. Without a wrench, a hit on the ratio dial does
 * nothing here, and any other hit calls use. Empty-hand clicks take the same path as item clicks,
 * and the block entity type comes from Rockers.
 */
package com.dortalin.createfirefightingadd.content.kinetics.rocker;

import com.simibubi.create.AllItems;
import com.simibubi.create.content.kinetics.crank.HandCrankBlock;
import com.simibubi.create.content.kinetics.crank.HandCrankBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class RockerBlock extends HandCrankBlock {
	public RockerBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	public BlockEntityType<? extends HandCrankBlockEntity> getBlockEntityType() {
		return Rockers.BLOCK_ENTITY.get();
	}

	@Override
	protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
		// Spectators and positions without a rocker entity fall through to default handling.
		if (level.getBlockEntity(pos) instanceof RockerBlockEntity be && !player.isSpectator()) {
			// Hit point relative to the block's lower corner, the space RockerGeometry and dial
			// work in; e.g. a hit at (10.3, 64.9, 5.5) on block (10, 64, 5) gives (0.3, 0.9, 0.5).
			Vec3 local = hit.getLocation().subtract(Vec3.atLowerCornerOf(pos));
			if (stack.is(AllItems.WRENCH.get())) {
				int side = RockerGeometry.selectionSide(local, be.facing(), state.getShape(level, pos).bounds());
				// Zero means the hit lay outside the core's shape bounds, so nothing is selected.
				if (side != 0)
					be.select(side, player);
			} else if (!be.dial(local))
				be.use(player);

			return ItemInteractionResult.SUCCESS;
		}

		return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		// An empty stack is never the wrench, so a bare hand either hits the dial or operates the
		// rocker; the inner result is ignored and success is reported either way.
		useItemOn(ItemStack.EMPTY, state, level, pos, player, InteractionHand.MAIN_HAND, hit);
		return InteractionResult.SUCCESS;
	}
}
