/*
 * Block for a hose bracket. Its state holds only FACING and WOODEN, while the block entity keeps
 * the angle and the pinned hose data. All drawing is left to the block entity renderer, and the
 * outline is a small pad turned to FACING. On removal it asks the owning PhysicalHoseBlockEntity
 * to release this bracket's anchor, then lets IBE finish the removal. rotate builds the same
 * quaternion that HoseBracketRenderer applies to the model.
 */
package com.dortalin.createfirefightingadd.content.blocks.fire_hose;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;
import com.dortalin.createfirefightingadd.content.blocks.physical_hose.PhysicalHoseBlockEntity;
import com.simibubi.create.foundation.block.IBE;

import net.createmod.catnip.math.VoxelShaper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A Create bracket holding a hose segment. It stands on the face FACING points out of; its angle
 * (0 or 90 about FACING) lives in the block entity, so the block entity renderer draws it. Breaking
 * it drops the Create bracket (loot table) and frees the hose segment it pinned.
 */
public class HoseBracketBlock extends Block implements IBE<HoseBracketBlockEntity> {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    public static final BooleanProperty WOODEN = BooleanProperty.create("wooden");
    /**
     * In pixels, box(4, 0, 4, 12, 4, 12) is an 8x8 plate 4 pixels thick on the floor of the
     * upright model. VoxelShaper turns it for each FACING, so the plate always lies against the
     * side opposite FACING.
     */
    private static final VoxelShaper SHAPE = VoxelShaper.forDirectional(box(4, 0, 4, 12, 4, 12), Direction.UP);

    public HoseBracketBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // By default a bracket stands upright and is wooden.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.UP).setValue(WOODEN, true));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, WOODEN);
    }

    /**
     * Turns v from the bracket's model space (standing up, angle 0) into block space: +Y onto
     * FACING, then angle degrees about it. rotate(f, a, +Z) is PhysicalHoseAnchors.axis(f, a, false).
     */
    public static Vec3 rotate(Direction facing, float angle, Vec3 v) {
        // rotateY is applied after rotationTo in JOML's order, so v is first turned by angle about
        // +Y and then tilted onto FACING. For example, rotate(UP, 90, (0, 0, 1)) gives (1, 0, 0).
        Vector3f result = new Quaternionf()
                .rotationTo(new Vector3f(0, 1, 0), new Vector3f(facing.getStepX(), facing.getStepY(), facing.getStepZ()))
                .rotateY((float) Math.toRadians(angle))
                .transform(new Vector3f((float) v.x, (float) v.y, (float) v.z));
        return new Vec3(result.x, result.y, result.z);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE.get(state.getValue(FACING));
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The release happens only when the block itself is replaced, not on a state change of the
        // same block. The block entity at physicalOwner must also still be a physical hose whose
        // endpoint id matches the saved one, so a different hose now at that position is left
        // alone.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof HoseBracketBlockEntity bracket
                && bracket.physicalOwner != null
                && level.getBlockEntity(bracket.physicalOwner) instanceof PhysicalHoseBlockEntity owner
                && owner.getFireHoseEndpointId().equals(bracket.physicalEndpoint))
            owner.releaseAnchor(bracket.nodeId);
        // This runs after the release check, so the bracket's block entity is still there to read
        // above.
        IBE.onRemove(state, level, pos, newState);
    }

    @Override
    public Class<HoseBracketBlockEntity> getBlockEntityClass() {
        return HoseBracketBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends HoseBracketBlockEntity> getBlockEntityType() {
        return CreateFireFightingAdd.HOSE_BRACKET_BLOCK_ENTITY.get();
    }
}
