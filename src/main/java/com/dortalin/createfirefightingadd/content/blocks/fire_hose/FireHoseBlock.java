/*
 * Abstract block for a hose end. It stores the face it was placed on as FACING and an endpoint
 * model as APPEARANCE, and it declares FireHoseBlockEntity as its block entity class through
 * Create's IBE. The block entity decides the fluid outlet from FACING and rewrites APPEARANCE when
 * a link changes, so the state follows the hose look. Contraptions may move the block, and removal
 * is handed to Create's IBE helper.
 */
package com.dortalin.createfirefightingadd.content.blocks.fire_hose;

import com.dortalin.createfirefightingadd.api.fire_hose.FireHoseEndpointModel;
import com.simibubi.create.api.contraption.ContraptionMovementSetting;
import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * A hose end facing out of the block it is mounted on. APPEARANCE mirrors the endpoint model of the
 * block entity's hose look. Each kind of hose names its own block entity type.
 */
public abstract class FireHoseBlock extends Block implements IBE<FireHoseBlockEntity>, IWrenchable,
        ContraptionMovementSetting.MovementSettingProvider {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    public static final EnumProperty<FireHoseEndpointModel> APPEARANCE =
            EnumProperty.create("appearance", FireHoseEndpointModel.class);

    public FireHoseBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // FACING has no default here; getStateForPlacement always supplies it when a player places
        // the block.
        registerDefaultState(defaultBlockState().setValue(APPEARANCE, FireHoseEndpointModel.STANDARD));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, APPEARANCE);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The clicked face becomes FACING, so the end points away from the block it was placed
        // against. For example, clicking a wall's north face gives FACING=NORTH, and the block
        // entity then treats that wall, the block opposite FACING, as its fluid outlet.
        return defaultBlockState().setValue(FACING, context.getClickedFace());
    }

    @Override
    public Class<FireHoseBlockEntity> getBlockEntityClass() {
        return FireHoseBlockEntity.class;
    }

    @Override
    public ContraptionMovementSetting getContraptionMovementSetting() {
        return ContraptionMovementSetting.MOVABLE;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The helper handles the block entity when the block is replaced. movedByPiston is not
        // passed on.
        IBE.onRemove(state, level, pos, newState);
    }
}
