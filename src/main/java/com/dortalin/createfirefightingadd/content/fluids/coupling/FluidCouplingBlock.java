/*
 * Defines the placed coupling block, which points away from the clicked face, tracks a POWERED
 * flag and sizes its outline and collision shapes from its block entity's interface type. Player
 * and world events are handed to FluidCouplingBlockEntity. An empty-handed use opens its menu on
 * the server, a wrench cycles its height, a neighbour change calls updateSignal, and replacement
 * by another block calls disconnect. When FluidCouplings.enabled() is false, use and wrench only
 * call StressCouplingCompatibility.notifyPlayer, and pick-block yields an empty stack. Shapes are
 * written in pixels for an upward-facing housing and rotated through
 * FluidCouplingGeometry.modelPoint.
 */
package com.dortalin.createfirefightingadd.content.fluids.coupling;

import com.dortalin.createfirefightingadd.content.kinetics.coupling.StressCouplingCompatibility;
import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.equipment.wrench.WrenchItem;
import com.simibubi.create.foundation.block.IBE;
import com.simibubi.create.foundation.block.WrenchableDirectionalBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Wrenchable directional housing for a fluid coupling endpoint. */
public final class FluidCouplingBlock extends WrenchableDirectionalBlock implements IBE<FluidCouplingBlockEntity> {
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    @Override
    public ItemStack getCloneItemStack(LevelReader reader, BlockPos pos, BlockState state) {
        // Pick-block gives nothing while couplings are disabled, so the block cannot be copied
        // into a hand then.
        return FluidCouplings.enabled() ? new ItemStack(FluidCouplings.ITEM.get()) : ItemStack.EMPTY;
    }

    public FluidCouplingBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Default state faces UP and is unpowered; getStateForPlacement overrides both values.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.UP).setValue(POWERED, false));
    }

    @Override
    protected MapCodec<? extends WrenchableDirectionalBlock> codec() {
        return simpleCodec(FluidCouplingBlock::new);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // The superclass adds FACING; POWERED must be added here, because setValue(POWERED) on a
        // state without that property throws.
        builder.add(POWERED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // FACING is the clicked face, so the housing extends away from the surface it was placed
        // on; POWERED takes the neighbour signal at the moment of placement.
        return defaultBlockState()
                .setValue(FACING, context.getClickedFace())
                .setValue(POWERED, context.getLevel().hasNeighborSignal(context.getClickedPos()));
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // ENTITYBLOCK_ANIMATED draws no static block model, so the visible geometry comes from the
        // block entity's renderer.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Always true, so the block stays whatever happens to the block it was placed against.
        return true;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // With a wrench, default use is skipped and the item's own handling runs; any other stack
        // passes on to useWithoutItem.
        return stack.getItem() instanceof WrenchItem
                ? ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION
                : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        // Non-wrench items still arrive here, so this check makes the menu open only when both
        // hands are empty.
        if (!player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty()) return InteractionResult.PASS;
        // The notice is sent on both sides, but the menu opens only on the server, which writes
        // the position into the opening data so the client menu can locate the same block entity.
        if (!FluidCouplings.enabled()) StressCouplingCompatibility.notifyPlayer(player);
        else if (!level.isClientSide && level.getBlockEntity(pos) instanceof FluidCouplingBlockEntity be)
            player.openMenu(be, buf -> buf.writeBlockPos(pos));
        // Gives SUCCESS on the client and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        // While disabled, the wrench reports success but changes nothing.
        if (!FluidCouplings.enabled()) {
            StressCouplingCompatibility.notifyPlayer(context.getPlayer());
            return InteractionResult.SUCCESS;
        }
        // Only the server cycles the height; the client just returns SUCCESS so both sides agree
        // the wrench was used.
        if (!context.getLevel().isClientSide &&
                context.getLevel().getBlockEntity(context.getClickedPos()) instanceof FluidCouplingBlockEntity be)
            be.cycleHeight(context.getPlayer());
        return InteractionResult.SUCCESS;
    }

    @Override
    public void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos from, boolean moving) {
        // Redstone handling is left to the block entity, and only on the server.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof FluidCouplingBlockEntity be)
            be.updateSignal();
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // A change of state within this block, such as FACING or POWERED, keeps the same block, so
        // it does not disconnect; only a different block does. IBE.onRemove then deals with the
        // block entity before the superclass removal.
        if (state.getBlock() != newState.getBlock() &&
                level.getBlockEntity(pos) instanceof FluidCouplingBlockEntity be)
            be.disconnect();
        IBE.onRemove(state, level, pos, newState);
        super.onRemove(state, level, pos, newState, moving);
    }

    /**
     * The type comes from the block entity, or FREE if none is present. The base slab is 16 by 16
     * pixels, 4 tall, or 6 for RECEPTACLE. The 8-by-8 column runs from y 3 to the chosen length,
     * so a HOSE_PROBE outline reaches 25 pixels, past the block's own 16.
     */
    private VoxelShape shape(BlockState state, BlockGetter level, BlockPos pos, boolean collision) {
        FluidCouplingInterfaces type = level.getBlockEntity(pos) instanceof FluidCouplingBlockEntity be
                ? be.settings().type() : FluidCouplingInterfaces.FREE;
        double length = switch (type) {
            case FREE -> 8;
            case RECEPTACLE, HOSE_DROGUE -> 20;
            case BOOM_NOZZLE -> FluidCouplingGeometry.NOZZLE_TIP_Z;
            case HOSE_PROBE -> 25;
        };
        // Collision is 4 pixels shorter than the outline, so a HOSE_PROBE collides up to 21
        // pixels.
        if (collision) length -= 4;
        return Shapes.or(
                box(state, 0, 0, 0, 16, type == FluidCouplingInterfaces.RECEPTACLE ? 6 : 4, 16),
                box(state, 4, 3, 4, 12, length, 12));
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shape(state, level, pos, false);
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shape(state, level, pos, true);
    }

    @Override
    protected VoxelShape getBlockSupportShape(BlockState state, BlockGetter reader, BlockPos pos) {
        // Support is a one-pixel slab on the mounting face, rotated with FACING like the other
        // shapes.
        return box(state, 0, 0, 0, 16, 1, 16);
    }

    /**
     * Both corners are rotated, then min/max rebuilds an axis-aligned box because rotation can
     * swap their order. Facing DOWN maps y 0 to 1.0 and y 4 to 0.75, so the smaller pixel value
     * becomes the larger block value.
     */
    private VoxelShape box(BlockState state, double x, double y, double z, double X, double Y, double Z) {
        Vec3 a = FluidCouplingGeometry.modelPoint(new Vec3(x, y, z), state.getValue(FACING));
        Vec3 b = FluidCouplingGeometry.modelPoint(new Vec3(X, Y, Z), state.getValue(FACING));
        return Shapes.box(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.min(a.z, b.z),
                Math.max(a.x, b.x), Math.max(a.y, b.y), Math.max(a.z, b.z));
    }

    @Override
    public Class<FluidCouplingBlockEntity> getBlockEntityClass() {
        return FluidCouplingBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends FluidCouplingBlockEntity> getBlockEntityType() {
        // The block entity type comes from the FluidCouplings registry entry.
        return FluidCouplings.BLOCK_ENTITY.get();
    }
}
