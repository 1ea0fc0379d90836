// Stand-in for Simulated's SimTags (the host): Simulated's item tags, with the members its data gives them.
package dev.simulated_team.simulated.index;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public final class SimTags {
    public static final class Items {
        public static final TagKey<Item> DESTROYS_ROPE = TagKey.create(Registries.ITEM,
                ResourceLocation.fromNamespaceAndPath("simulated", "destroys_rope")).with(net.minecraft.world.item.Items.SHEARS);

        private Items() {}
    }

    private SimTags() {}
}
