// Stand-in for Minecraft's Bootstrap (the host): registers the vanilla entries before mods load.
package net.minecraft.server;

import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public final class Bootstrap {
    private Bootstrap() {}

    public static void bootStrap() {
        Blocks.bootstrap();
        Items.bootstrap();
    }
}
