/*
 * A coupling block entity subtype that adds no behaviour of its own; it only gives the Sable case
 * a separate class, passing position and state straight to the parent.
 */
package com.dortalin.createfirefightingadd.integration.sable;

import com.dortalin.createfirefightingadd.content.fluids.coupling.FluidCouplingBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The coupling block entity built while Sable is present; FluidCouplings looks it up by name, so the coupling code
 * itself never links to this package.
 */
public class SableFluidCouplingBlockEntity extends FluidCouplingBlockEntity {
    public SableFluidCouplingBlockEntity(BlockPos position, BlockState state) {
        super(position, state);
    }
}
