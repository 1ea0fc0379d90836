// Stand-in for Minecraft's CreativeModeTabs (the host): the registered tabs, whose contents are rebuilt when the display
// parameters change.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.flag.FeatureFlagSet;

public class CreativeModeTabs {
    private static CreativeModeTab.ItemDisplayParameters CACHED_PARAMETERS;

    public static List<CreativeModeTab> allTabs() {
        List<CreativeModeTab> tabs = new java.util.ArrayList<>();
        BuiltInRegistries.CREATIVE_MODE_TAB.forEach(tabs::add);
        return tabs;
    }

    /** The first registered tab (vanilla's building blocks tab is not in the stand-in host). */
    public static CreativeModeTab getDefaultTab() { return allTabs().isEmpty() ? null : allTabs().get(0); }

    public static boolean tryRebuildTabContents(FeatureFlagSet enabledFeatures, boolean hasPermissions, HolderLookup.Provider registries) {
        if (CACHED_PARAMETERS != null && !CACHED_PARAMETERS.needsUpdate(enabledFeatures, hasPermissions, registries)) return false;
        CACHED_PARAMETERS = new CreativeModeTab.ItemDisplayParameters(enabledFeatures, hasPermissions, registries);
        // Every registered tab is built once, in registry order; Minecraft builds the category
        // tabs first and the other tabs, such as search, after them.
        for (CreativeModeTab tab : allTabs()) tab.buildContents(CACHED_PARAMETERS);
        return true;
    }
}
