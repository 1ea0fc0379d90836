/*
 * Directional, wrench-rotatable block that hosts a RopeMasterBlockEntity and adds a POWERED state.
 * On the server, neighbour updates make the block entity sample its signal, and right-clicking
 * opens its menu. When the block is replaced by a different block, the inventory is dropped before
 * the block entity is removed.
 */
package com.dortalin.createfirefightingadd.content.blocks.rope_connector_master;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;
import com.mojang.serialization.MapCodec;
import com.simibubi.create.foundation.block.IBE;
import com.simibubi.create.foundation.block.WrenchableDirectionalBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class RopeMasterBlock extends WrenchableDirectionalBlock implements IBE<RopeMasterBlockEntity> {
    public static final MapCodec<RopeMasterBlock> CODEC = simpleCodec(RopeMasterBlock::new);
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    @Override
    public net.minecraft.world.item.ItemStack getCloneItemStack(
            net.minecraft.world.level.LevelReader level, BlockPos pos,
            BlockState state) {
        // When RopeMasterCompatibility is unavailable, pick-block gets an empty stack instead of
        // the item.
        return RopeMasterCompatibility.available()
                ? new net.minecraft.world.item.ItemStack(
                        CreateFireFightingAdd.ROPE_MASTER_ITEM.get())
                : net.minecraft.world.item.ItemStack.EMPTY;
    }

    public RopeMasterBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // POWERED starts false, and the facing default comes from the superclass.
        this.registerDefaultState(this.defaultBlockState().setValue(POWERED, false));
    }

    @Override
    protected MapCodec<? extends DirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // The superclass adds FACING; POWERED must be added here, or setValue(POWERED) in the
        // constructor would throw.
        builder.add(POWERED);
    }

    @Override
    public void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos from, boolean moving) {
        // Sampling runs only on the server; client-side neighbour updates are ignored.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof RopeMasterBlockEntity master)
            master.sampleSignal();
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof RopeMasterBlockEntity master)
            player.openMenu(master, pos);
        // sidedSuccess gives SUCCESS on the client, so the hand swings, and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
        // state.is(next.getBlock()) holds when only the state changes, such as POWERED toggling or
        // a wrench rotation, so the inventory drops only on real replacement, before IBE.onRemove
        // removes the block entity.
        if (!state.is(next.getBlock()) && level.getBlockEntity(pos) instanceof RopeMasterBlockEntity master)
            master.dropInventory();
        IBE.onRemove(state, level, pos, next);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // An 8 by 9 pixel bar running the full 16 pixels along the facing axis; facing east (X)
        // gives x 0–16, y 3.5–12.5, z 4–12.
        return switch (state.getValue(FACING).getAxis()) {
            case X -> box(0, 3.5, 4, 16, 12.5, 12);
            case Y -> box(4, 0, 3.5, 12, 16, 12.5);
            case Z -> box(4, 3.5, 0, 12, 12.5, 16);
        };
    }

    @Override
    protected VoxelShape getBlockSupportShape(BlockState state, BlockGetter level, BlockPos pos) {
        // A full-block support shape lets neighbours attach to every face despite the thinner
        // outline.
        return Shapes.block();
    }

    @Override
    public Class<RopeMasterBlockEntity> getBlockEntityClass() {
        return RopeMasterBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends RopeMasterBlockEntity> getBlockEntityType() {
        return CreateFireFightingAdd.ROPE_MASTER_BE.get();
    }
}
