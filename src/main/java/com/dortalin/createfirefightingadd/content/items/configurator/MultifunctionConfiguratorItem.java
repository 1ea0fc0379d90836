/*
 * Implements an item that opens the slotless configurator menu when used. The server opens the
 * menu, titled with the item's own name, and the client only reports success.
 */
package com.dortalin.createfirefightingadd.content.items.configurator;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Opens the configurator screen on use.
 */
public class MultifunctionConfiguratorItem extends Item {
    public MultifunctionConfiguratorItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Only the server opens the menu. The client's copy arrives through the menu sync.
        if (!level.isClientSide)
            player.openMenu(new SimpleMenuProvider((id, inventory, owner) -> new MultifunctionConfiguratorMenu(id, inventory),
                    Component.translatable(getDescriptionId())));
        // The stack comes back unchanged. sidedSuccess swings the hand on the client only.
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }
}
