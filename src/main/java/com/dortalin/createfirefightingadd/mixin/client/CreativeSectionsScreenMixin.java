/*
 * Rearranges the mod's creative tab into sections and draws section banners over it. The arranged
 * list reaches the menu by two paths: at the end of selectTab, menu.items is rebuilt from
 * CreativeSections.arrange and the scroll is re-applied, and at the start of
 * refreshCurrentTabContents the incoming collection is swapped for the arranged one. After the
 * background is drawn, CreativeSections.render gets the grid origin and the row at the current
 * scroll, read through CreativeSectionMenuAccessor. Each step compares the tab with CREATIVE_TAB,
 * so other tabs pass through untouched.
 */
package com.dortalin.createfirefightingadd.mixin.client;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;
import com.dortalin.createfirefightingadd.client.CreativeSections;

import java.util.Collection;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Shows the mod's tab in sections: its items go through CreativeSections.arrange whenever the
 * tab is selected or its contents are rebuilt, and the section banners are drawn over the
 * header rows.
 */
@Mixin(CreativeModeInventoryScreen.class)
public abstract class CreativeSectionsScreenMixin extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
    @Shadow
    private static CreativeModeTab selectedTab;
    @Shadow
    private float scrollOffs;

    /**
     * Needed only so the class can extend AbstractContainerScreen; a mixin class is not
     * instantiated, so this never runs.
     */
    private CreativeSectionsScreenMixin(CreativeModeInventoryScreen.ItemPickerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    /**
     * Arranged before vanilla keeps the scrolled-to row, so the row is looked up in the arranged
     * list.
     */
    @ModifyVariable(method = "refreshCurrentTabContents", at = @At("HEAD"), argsOnly = true)
    private Collection<ItemStack> firefighting$arrange(Collection<ItemStack> items) {
        // Other tabs get the same collection back, so only the mod's tab is rearranged on refresh.
        return selectedTab == CreateFireFightingAdd.CREATIVE_TAB.get() ? CreativeSections.arrange(items) : items;
    }

    @Inject(method = "selectTab", at = @At("TAIL"))
    private void firefighting$select(CreativeModeTab tab, CallbackInfo ci) {
        // Cleared on every tab switch, before the tab check, so it also happens when leaving the
        // mod's tab.
        CreativeSections.resetHover();
        if (tab != CreateFireFightingAdd.CREATIVE_TAB.get()) return;
        // Vanilla has already filled the list by this point; it is cleared and refilled in place
        // because items is the menu's own list.
        menu.items.clear();
        menu.items.addAll(CreativeSections.arrange(tab.getDisplayItems()));
        // Re-applies the current scroll to the arranged list, which can be longer than vanilla's
        // because of header rows.
        menu.scrollTo(scrollOffs);
    }

    /**
     * The item grid starts 9 px right of and 18 px below the screen's corner.
     */
    @Inject(method = "renderBg", at = @At("TAIL"))
    private void firefighting$render(GuiGraphics graphics, float partialTick, int mouseX, int mouseY, CallbackInfo ci) {
        if (selectedTab != CreateFireFightingAdd.CREATIVE_TAB.get()) return;
        // The row at the current scroll comes from the menu through the accessor, so banners line
        // up with the rows actually shown.
        CreativeSections.render(graphics, leftPos + 9, topPos + 18,
                ((CreativeSectionMenuAccessor) menu).firefighting$rowForScroll(scrollOffs), mouseX, mouseY);
    }
}
