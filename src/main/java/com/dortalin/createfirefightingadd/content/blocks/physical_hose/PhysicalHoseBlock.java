/*
 * Block for the physical hose end: a FireHoseBlock variant with an extra SIZE state of 8, 6 or 4
 * pixels that sets its thin plate shape and is cycled with a wrench through the block entity. It
 * is placed facing the clicked face. Shears detach the rope through the block entity. It cannot be
 * moved by contraptions.
 */
package com.dortalin.createfirefightingadd.content.blocks.physical_hose;

import com.dortalin.createfirefightingadd.content.blocks.fire_hose.FireHoseBlock;
import com.dortalin.createfirefightingadd.content.blocks.fire_hose.FireHoseBlockEntity;
import com.simibubi.create.api.contraption.ContraptionMovementSetting;

import net.createmod.catnip.math.VoxelShaper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class PhysicalHoseBlock extends FireHoseBlock {
    /**
     * Widths in pixels; declaration order is also the wrench cycle order, 8 to 6 to 4 and back to
     * 8.
     */
    public enum Size implements StringRepresentable {
        EIGHT(8),
        SIX(6),
        FOUR(4);
        public final int width;

        Size(int width) {
            this.width = width;
        }

        public Size next() {
            return values()[(ordinal() + 1) % values().length];
        }

        public String getSerializedName() {
            // The state value is written as the bare width, such as "6".
            return Integer.toString(width);
        }

        public static Size of(int width) {
            // Any width other than 4 or 6 falls back to EIGHT.
            return width == 4 ? FOUR : width == 6 ? SIX : EIGHT;
        }
    }

    public static final EnumProperty<Size> SIZE = EnumProperty.create("size", Size.class);

    public PhysicalHoseBlock(BlockBehaviour.Properties properties, int width) {
        super(properties);
        // SIZE is already in the state definition, added by createBlockStateDefinition during the
        // super constructor, so it can be set here.
        registerDefaultState(defaultBlockState().setValue(SIZE, Size.of(width)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(SIZE);
    }

    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        // The size changes only on the server; SUCCESS is returned on both sides.
        if (!context.getLevel().isClientSide && context.getLevel()
                .getBlockEntity(context.getClickedPos()) instanceof PhysicalHoseBlockEntity hose) {
            hose.cycleSize();
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos,
                               CollisionContext context) {
        // A plate 4 pixels thick, inset evenly: width 8 gives edge 3 and a 10-pixel square, width
        // 4 gives edge 5 and a 6-pixel square, modelled on UP then turned to FACING.
        int edge = (14 - state.getValue(SIZE).width) / 2;
        return VoxelShaper.forDirectional(box(edge, 0, edge, 16 - edge, 4, 16 - edge),
                Direction.UP).get(state.getValue(FACING));
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getClickedFace());
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        // Always the same hose item, whatever SIZE is.
        return new ItemStack(PhysicalHoses.ITEM.get());
    }

    @Override
    public BlockEntityType<? extends FireHoseBlockEntity> getBlockEntityType() {
        return PhysicalHoses.BLOCK_ENTITY.get();
    }

    @Override
    public ContraptionMovementSetting getContraptionMovementSetting() {
        return ContraptionMovementSetting.UNMOVABLE;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (stack.is(Items.SHEARS)) {
            if (!level.isClientSide
                    && level.getBlockEntity(pos) instanceof PhysicalHoseBlockEntity hose) {
                // The sound plays only when a rope was attached before and disconnectPhysical
                // actually detached it.
                boolean connected = hose.attached();
                hose.disconnectPhysical();
                if (connected && !hose.attached()) level.playSound(null, pos,
                        SoundEvents.SHEEP_SHEAR, SoundSource.BLOCKS, 1, 1);
            }
            // Shears return SUCCESS on both sides, so the super handler never sees them.
            return ItemInteractionResult.SUCCESS;
        }
        return super.useItemOn(stack, state, level, pos, player, hand, hit);
    }
}
