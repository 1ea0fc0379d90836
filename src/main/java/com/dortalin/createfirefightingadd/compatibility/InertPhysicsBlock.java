/*
 * Supplies a rope block that keeps state and data but has no behavior of its own. create chooses
 * between the plain block and the Hook subclass. Both add axis_along_first, and Hook also adds
 * powered. Each hands out an InertPhysicsBlockEntity typed as the rope latch or smart rope
 * connector block entity, chosen by the hook flag.
 */
package com.dortalin.createfirefightingadd.compatibility;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;
import com.simibubi.create.foundation.block.WrenchableDirectionalBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** Safe-mode model/state holder. It intentionally creates no rope, constraint, or physics listener. */
public class InertPhysicsBlock extends WrenchableDirectionalBlock implements EntityBlock {
    /**
     * Chooses which block entity type newBlockEntity uses: true gives the rope latch type.
     */
    private final boolean hook;
    private InertPhysicsBlock(Properties properties, boolean hook) { super(properties); this.hook = hook; }
    public static Block create(Properties properties, boolean hook) { return hook ? new Hook(properties) : new InertPhysicsBlock(properties, false); }
    /**
     * Adds axis_along_first on top of the superclass's properties.
     */
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { super.createBlockStateDefinition(builder); builder.add(BooleanProperty.create("axis_along_first")); }
    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new InertPhysicsBlockEntity(hook ? CreateFireFightingAdd.ROPE_LATCH_BE.get() : CreateFireFightingAdd.SMART_ROPE_CONNECTOR_BE.get(), pos, state); }
    /**
     * An empty stack means pick-block gives the player nothing for this block.
     */
    @Override public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) { return ItemStack.EMPTY; }

    private static final class Hook extends InertPhysicsBlock {
        private Hook(Properties properties) { super(properties, true); }
        /**
         * Only the hook variant declares powered, so its state definition differs from the plain
         * block's.
         */
        @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { super.createBlockStateDefinition(builder); builder.add(BooleanProperty.create("powered")); }
    }
}
