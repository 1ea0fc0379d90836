// Stand-in for NeoForge's BuildCreativeModeTabContentsEvent (the host): a tab's entries, on the mod bus, as its contents
// are built; listeners may add or remove entries of the tab and of the search tab.
package net.neoforged.neoforge.event;

import it.unimi.dsi.fastutil.objects.ObjectSortedSet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public final class BuildCreativeModeTabContentsEvent extends Event implements IModBusEvent, CreativeModeTab.Output {
    private final CreativeModeTab tab;
    private final ResourceKey<CreativeModeTab> tabKey;
    private final CreativeModeTab.ItemDisplayParameters parameters;
    private final ObjectSortedSet<ItemStack> parentEntries;
    private final ObjectSortedSet<ItemStack> searchEntries;

    public BuildCreativeModeTabContentsEvent(CreativeModeTab tab, ResourceKey<CreativeModeTab> tabKey, CreativeModeTab.ItemDisplayParameters parameters,
            ObjectSortedSet<ItemStack> parentEntries, ObjectSortedSet<ItemStack> searchEntries) {
        this.tab = tab;
        this.tabKey = tabKey;
        this.parameters = parameters;
        this.parentEntries = parentEntries;
        this.searchEntries = searchEntries;
    }

    public ObjectSortedSet<ItemStack> getParentEntries() { return parentEntries; }
    public ObjectSortedSet<ItemStack> getSearchEntries() { return searchEntries; }

    @Override public void accept(ItemStack stack, CreativeModeTab.TabVisibility visibility) {
        // A stack that is already listed is not rejected here, whereas NeoForge throws when the
        // same stack is added to the tab twice.
        if (visibility != CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY) parentEntries.add(stack);
        if (visibility != CreativeModeTab.TabVisibility.PARENT_TAB_ONLY) searchEntries.add(stack);
    }

    public void remove(ItemStack stack, CreativeModeTab.TabVisibility visibility) {
        if (visibility != CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY) parentEntries.remove(stack);
        if (visibility != CreativeModeTab.TabVisibility.PARENT_TAB_ONLY) searchEntries.remove(stack);
    }
}
