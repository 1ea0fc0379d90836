/*
 * Removes items that fail a visibility test from a creative tab while it is being built.
 */
package com.dortalin.createfirefightingadd.compatibility;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

public final class CompatibilityCreativeContents {
    private CompatibilityCreativeContents() {}

    /**
     * Collects the stacks to remove into lists before removing any, so the entries are not changed
     * while they are being streamed. Parent-tab and search-tab entries are filtered separately,
     * and each is removed only from its own visibility.
     */
    public static void filter(BuildCreativeModeTabContentsEvent event, Predicate<ItemStack> visible) {
        List<ItemStack> parent = event.getParentEntries().stream()
                .filter(stack -> !visible.test(stack)).toList();
        List<ItemStack> search = event.getSearchEntries().stream()
                .filter(stack -> !visible.test(stack)).toList();
        parent.forEach(stack -> event.remove(
                stack, CreativeModeTab.TabVisibility.PARENT_TAB_ONLY));
        search.forEach(stack -> event.remove(
                stack, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY));
    }
}
