/*
 * Implements a configurator menu with no slots, which exists so the screen has an open container
 * id to send settings against. It closes once neither hand holds a configurator item.
 */
package com.dortalin.createfirefightingadd.content.items.configurator;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * Slotless menu behind the configurator screen. It stays valid while the player holds a
 * configurator.
 */
public class MultifunctionConfiguratorMenu extends AbstractContainerMenu {
    public MultifunctionConfiguratorMenu(int id, Inventory playerInventory) {
        super(CreateFireFightingAdd.CONFIGURATOR_MENU.get(), id);
    }

    @Override
    public boolean stillValid(Player player) {
        // Either hand is enough, so swapping the item between hands keeps the menu open.
        return player.getMainHandItem().is(CreateFireFightingAdd.CONFIGURATOR_ITEM.get())
                || player.getOffhandItem().is(CreateFireFightingAdd.CONFIGURATOR_ITEM.get());
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // With no slots there is nothing to shift-click, so it always returns EMPTY.
        return ItemStack.EMPTY;
    }
}
