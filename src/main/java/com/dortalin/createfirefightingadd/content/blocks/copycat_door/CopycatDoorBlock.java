/*
 * Base for the copycat doors and the trapdoor. It adds OPEN, POWERED and VISIBLE to the copycat
 * state and funnels hand use and redstone into setOpen, which flips OPEN and plays the sound.
 * Short doors go invisible on every change, and their block entity, ticked on both sides, animates
 * the leaf. A wrench click turns the door, and a sneaking wrench click falls back to the copycat's
 * material removal. The outline comes from DoorGeometry, and the block entity type from
 * CopycatDoors.
 */
package com.dortalin.createfirefightingadd.content.blocks.copycat_door;

import com.simibubi.create.content.decoration.copycat.CopycatBlock;
import com.simibubi.create.content.decoration.copycat.CopycatBlockEntity;
import com.simibubi.create.content.equipment.wrench.WrenchItem;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntityTicker;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A copycat block that opens and closes. Short doors hide their baked model (VISIBLE=false) while
 * the block entity animates the leaf; the trapdoor snaps and stays VISIBLE.
 */
public abstract class CopycatDoorBlock extends CopycatBlock {
	/** The vanilla door's OPEN, so Create's double-door check reads the same property. */
	public static final BooleanProperty OPEN = DoorBlock.OPEN;
	/**
	 * Stores the last redstone state seen, so neighborChanged reacts only when the power actually
	 * changes.
	 */
	public static final BooleanProperty POWERED = DoorBlock.POWERED;
	/** False while the block entity renderer draws the leaf instead of the baked model. */
	public static final BooleanProperty VISIBLE = BooleanProperty.create("visible");

	protected CopycatDoorBlock(Properties properties) {
		super(properties);
		// A new door starts closed, unpowered and visible.
		registerDefaultState(defaultBlockState().setValue(OPEN, false).setValue(POWERED, false).setValue(VISIBLE, true));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		// The super call keeps the copycat's own properties, and the door properties are added
		// after them.
		super.createBlockStateDefinition(builder);
		builder.add(OPEN, POWERED, VISIBLE);
	}

	@Override
	public BlockEntityType<? extends CopycatBlockEntity> getBlockEntityType() {
		return CopycatDoors.BLOCK_ENTITY.get();
	}

	/** Copycats don't tick, but the door's block entity animates, so it ticks on both sides. */
	@Override
	public <S extends BlockEntity> BlockEntityTicker<S> getTicker(Level level, BlockState state, BlockEntityType<S> type) {
		// The same ticker is returned for every level and type, so the block entity ticks on the
		// client and the server.
		return new SmartBlockEntityTicker<>();
	}

	/** A hidden door is drawn by its block entity renderer only. */
	@Override
	protected RenderShape getRenderShape(BlockState state) {
		return state.getValue(VISIBLE) ? RenderShape.MODEL : RenderShape.ENTITYBLOCK_ANIMATED;
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		// The outline depends only on the state, never on the level or the position.
		return DoorGeometry.shape(state);
	}

	@Override
	public boolean canConnectTexturesToward(BlockAndTintGetter reader, BlockPos fromPos, BlockPos toPos, BlockState state) {
		// Never joins connected textures with neighbouring blocks.
		return false;
	}

	/** Toggles the door by hand. A wrench passes, so its click turns the door instead. */
	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		// Only the main hand is checked, so a wrench in the off hand still toggles the door.
		if (player.getMainHandItem().getItem() instanceof WrenchItem)
			return InteractionResult.PASS;
		setOpen(level, pos, state, !state.getValue(OPEN), player);
		// Returns SUCCESS on the client and CONSUME on the server.
		return InteractionResult.sidedSuccess(level.isClientSide);
	}

	/** Opens or closes this door. Short doors hide until their block entity has animated the leaf. */
	public void setOpen(Level level, BlockPos pos, BlockState state, boolean open, @Nullable Player player) {
		// Returning early on an unchanged state avoids a repeated sound and block update, for
		// example when power arrives for a door already opened by hand.
		if (state.getValue(OPEN) == open)
			return;
		// This value doubles as the new VISIBLE: true keeps the trapdoor's baked model, and false
		// hands short doors to the block entity renderer.
		boolean trapdoor = this instanceof MultidirectionalTrapdoorBlock;
		// Flag 10 sends the change to clients at once, without a neighbour update.
		level.setBlock(pos, state.setValue(OPEN, open).setValue(VISIBLE, trapdoor), 10);
		level.playSound(player, pos, trapdoor
				? open ? SoundEvents.IRON_TRAPDOOR_OPEN : SoundEvents.IRON_TRAPDOOR_CLOSE
				: open ? SoundEvents.IRON_DOOR_OPEN : SoundEvents.IRON_DOOR_CLOSE, SoundSource.BLOCKS, 1F, 1F);
	}

	/** Follows the redstone power of this block alone; the short doors also share it with a partner. */
	@Override
	public void neighborChanged(BlockState state, Level level, BlockPos pos, Block source, BlockPos from, boolean moving) {
		// Runs on the server only; clients learn the new state through the block update.
		if (level.isClientSide) return;
		boolean powered = level.hasNeighborSignal(pos);
		// Only a change of power acts. A door opened by hand and then powered sees POWERED go from
		// false to true, and setOpen returns early because the door is already open.
		if (powered == state.getValue(POWERED)) return;
		state = state.setValue(POWERED, powered);
		// POWERED is written first, and the updated state is passed to setOpen, so setOpen's own
		// setBlock keeps the new POWERED value.
		level.setBlock(pos, state, Block.UPDATE_CLIENTS);
		// Power rising opens the door, and power falling closes it.
		setOpen(level, pos, state, powered, null);
	}

	/** A plain wrench click turns the door (getRotatedBlockState) instead of taking the material off. */
	@Override
	public InteractionResult onWrenched(BlockState state, UseOnContext context) {
		// The block is changed on the server only, but SUCCESS is returned on both sides.
		if (!context.getLevel().isClientSide)
			context.getLevel().setBlock(context.getClickedPos(), getRotatedBlockState(state, context.getClickedFace()), Block.UPDATE_ALL);
		return InteractionResult.SUCCESS;
	}

	/** A sneaking wrench click takes the material off; a door without one is picked up. */
	@Override
	public InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
		// This calls CopycatBlock's onWrenched, not the override above, so the copycat's own
		// wrench handling runs. Only a PASS from it falls through to the parent's sneak behaviour.
		InteractionResult result = super.onWrenched(state, context);
		return result == InteractionResult.PASS ? super.onSneakWrenched(state, context) : result;
	}
}
