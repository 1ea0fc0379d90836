/*
 * Exposes the creative item picker menu's getRowIndexForScroll, which turns a float scroll
 * position into a row index.
 */
package com.dortalin.createfirefightingadd.mixin.client;

import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(CreativeModeInventoryScreen.ItemPickerMenu.class)
public interface CreativeSectionMenuAccessor {
    @Invoker("getRowIndexForScroll")
    int firefighting$rowForScroll(float scroll);
}
