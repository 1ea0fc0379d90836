/*
 * Keeps the recipe viewer's ingredient list in step with component visibility. The runtime is
 * stored when the viewer becomes available. refresh then re-adds stacks that have become visible
 * and removes newly hidden ones. HIDDEN records what was removed so each item is hidden once and
 * can later be restored. refresh does nothing while no runtime is held.
 */
package com.dortalin.createfirefightingadd.compatibility;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

@JeiPlugin
public final class CompatibilityJeiPlugin implements IModPlugin {
    private static IJeiRuntime runtime;
    /**
     * Stacks this plugin removed from the viewer. The list is cleared together with the runtime,
     * since a new runtime starts from its own ingredient list.
     */
    private static final List<ItemStack> HIDDEN = new ArrayList<>();

    @Override
    public ResourceLocation getPluginUid() {
        return CreateFireFightingAdd.path("compatibility");
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
        runtime = jeiRuntime;
        HIDDEN.clear();
        refresh();
    }

    @Override
    public void onRuntimeUnavailable() {
        runtime = null;
        HIDDEN.clear();
    }

    public static void refresh() {
        if (runtime == null) return;
        IIngredientManager manager = runtime.getIngredientManager();
        // Restores first, so items hidden earlier can return before the registry scan works out
        // the new hidden set.
        List<ItemStack> restored = HIDDEN.stream()
                .filter(ComponentPolicies::visible).toList();
        if (!restored.isEmpty()) {
            manager.addIngredientsAtRuntime(VanillaTypes.ITEM_STACK, restored);
            HIDDEN.removeAll(restored);
        }
        List<ItemStack> hidden = new ArrayList<>();
        // Tests one default stack per registered item. Items already in HIDDEN are skipped so they
        // are never removed twice.
        for (Item item : BuiltInRegistries.ITEM) {
            ItemStack stack = new ItemStack(item);
            if (ComponentPolicies.visible(stack) || HIDDEN.stream().anyMatch(previous ->
                    previous.is(item))) continue;
            hidden.add(stack);
        }
        if (!hidden.isEmpty()) {
            manager.removeIngredientsAtRuntime(VanillaTypes.ITEM_STACK, hidden);
            HIDDEN.addAll(hidden);
        }
    }
}
