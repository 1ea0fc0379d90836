// Stand-in for Minecraft's Blocks (the host): the vanilla blocks the mod and its tests use.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class Blocks {
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of().air().replaceable().noCollission()));
    /**
     * Minecraft's stone also needs the correct tool to drop anything; this stub's properties have
     * no such setting.
     */
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of().strength(1.5F, 6)));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(BlockBehaviour.Properties.of().strength(2, 3).sound(SoundType.WOOD)));
    /** A full-strength redstone power source on every side. */
    public static final Block REDSTONE_BLOCK = register("redstone_block", new Block(BlockBehaviour.Properties.of().strength(5, 6)) {
        @Override protected boolean isSignalSource(BlockState state) { return true; }
        @Override protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return 15; }
    });

    private Blocks() {}

    private static Block register(String name, Block block) {
        return ((MappedRegistry<Block>) BuiltInRegistries.BLOCK).register(ResourceLocation.withDefaultNamespace(name), block);
    }
    public static void bootstrap() {}
}
