// Stand-in for Minecraft's Bootstrap (the host): registers the vanilla entries before mods load.
package net.minecraft.server;

import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public final class Bootstrap {
    private Bootstrap() {}

    public static void bootStrap() {
        Blocks.bootstrap();
        Items.bootstrap();
        // Create's stand-in entries, registered as its mod loading would
        com.simibubi.create.AllBlocks.register();
        com.simibubi.create.AllItems.register();
        // Simulated's rope blocks and items, as its mod loading would
        dev.simulated_team.simulated.index.SimBlocks.register();
    }
}
