// Stand-in for Minecraft's ItemBlockRenderTypes (the host): the render layer of a block. No block here sets one, so
// every block is solid and is drawn outside chunks through the cutout block sheet, as vanilla does for solid blocks.
package net.minecraft.client.renderer;

import net.minecraft.world.level.block.state.BlockState;

public class ItemBlockRenderTypes {
    public static RenderType getChunkRenderType(BlockState state) { return RenderType.solid(); }

    public static RenderType getRenderType(BlockState state, boolean cull) { return RenderType.create("cutout_block_sheet"); }
}
