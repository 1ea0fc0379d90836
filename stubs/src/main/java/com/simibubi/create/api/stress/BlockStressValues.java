// Stand-in for Create's BlockStressValues (the host): the configured stress capacity (SU per RPM) of source blocks.
package com.simibubi.create.api.stress;

import java.util.Map;

import com.simibubi.create.AllBlocks;

import net.minecraft.world.level.block.Block;

public class BlockStressValues {
    /**
     * The capacities are fixed here, while Create reads them from its config.
     */
    private static final Map<Block, Double> CAPACITIES = Map.of(AllBlocks.HAND_CRANK.get(), 8.0);

    public static double getCapacity(Block block) { return CAPACITIES.getOrDefault(block, 0.0); }
}
