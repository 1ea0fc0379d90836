/*
 * A physical hose block that can hold a Simulated rope and gives sub-level physics a thin
 * collision plate instead of its normal shape. After the block is moved, the rope holder's move
 * handling runs first, then the hose entity at the new position refreshes its link.
 */
package com.dortalin.createfirefightingadd.integration.simulated;

import com.dortalin.createfirefightingadd.content.blocks.fire_hose.FireHoseBlockEntity;
import com.dortalin.createfirefightingadd.content.blocks.physical_hose.PhysicalHoseBlock;

import dev.ryanhcode.sable.api.block.BlockSubLevelCollisionShape;
import dev.simulated_team.simulated.content.blocks.rope.RopeHolderBlock;

import net.createmod.catnip.math.VoxelShaper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class SimulatedPhysicalHoseBlock extends PhysicalHoseBlock
        implements RopeHolderBlock<FireHoseBlockEntity>, BlockSubLevelCollisionShape {
    /**
     * A 10 by 10 pixel plate, a quarter pixel thick, on the block's base, rotated to the FACING
     * direction.
     */
    private static final VoxelShaper COLLIDER = VoxelShaper.forDirectional(
            box(3, 0, 3, 13, 0.25D, 13), Direction.UP);

    public SimulatedPhysicalHoseBlock(BlockBehaviour.Properties properties, int width) {
        super(properties, width);
    }

    public VoxelShape getSubLevelCollisionShape(BlockGetter level, BlockState state) {
        return COLLIDER.get(state.getValue(FACING));
    }

    @Override
    public void afterMove(ServerLevel oldLevel, ServerLevel newLevel,
                          BlockState state, BlockPos oldPos, BlockPos newPos) {
        // The rope holder's own move handling runs before the link refresh; nothing is refreshed
        // if the new position holds no simulated hose entity.
        RopeHolderBlock.super.afterMove(oldLevel, newLevel, state, oldPos, newPos);
        if (newLevel.getBlockEntity(newPos) instanceof SimulatedPhysicalHoseBlockEntity hose) {
            hose.refreshLink();
        }
    }
}
