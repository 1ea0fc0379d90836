/*
 * Defines the smart rope connector's block: a small post, rotated by the facing and axis-flag
 * state properties, tied to the smart connector block entity type. Removal is handed to
 * IBE.onRemove, so the block entity is handled through Create's block entity helpers.
 * getBlockEntityClass and getBlockEntityType let those helpers find and create the matching
 * entity.
 */
package com.dortalin.createfirefightingadd.content.blocks.smart_rope_connector;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;
import com.mojang.serialization.MapCodec;
import com.simibubi.create.foundation.block.IBE;

import dev.simulated_team.simulated.content.blocks.util.AbstractDirectionalAxisBlock;
import dev.simulated_team.simulated.util.DirectionalAxisShaper;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Directional-axis connector block; breaking it destroys every rope it holds.
 */
public class SmartRopeConnectorBlock extends AbstractDirectionalAxisBlock implements IBE<SmartRopeConnectorBlockEntity> {
    /**
     * Needed by codec(); the block can be rebuilt from its properties alone.
     */
    private static final MapCodec<SmartRopeConnectorBlock> CODEC = simpleCodec(SmartRopeConnectorBlock::new);
    /**
     * In sixteenths of a block, the box spans 4 to 12 on x and z and 0 to 10 on y. That is an
     * 8-by-10-by-8 post, turned by the shaper to match each orientation.
     */
    private static final DirectionalAxisShaper SHAPE = DirectionalAxisShaper.make(Block.box(4, 0, 4, 12, 10, 12));

    public SmartRopeConnectorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends DirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The shape is looked up from both orientation properties, so every facing and axis
        // combination has its own box.
        return SHAPE.get(state.getValue(FACING), state.getValue(AXIS_ALONG_FIRST_COORDINATE));
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moving) {
        // The moving flag is not passed on. IBE.onRemove decides from the old and new states
        // alone.
        IBE.onRemove(state, level, pos, replacement);
    }

    @Override
    public Class<SmartRopeConnectorBlockEntity> getBlockEntityClass() {
        return SmartRopeConnectorBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends SmartRopeConnectorBlockEntity> getBlockEntityType() {
        // This must be the same type that SmartRopeCompatibility uses when it creates the working
        // entity.
        return CreateFireFightingAdd.SMART_ROPE_CONNECTOR_BE.get();
    }
}
