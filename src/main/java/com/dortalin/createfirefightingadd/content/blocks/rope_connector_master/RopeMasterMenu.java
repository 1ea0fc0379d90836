/*
 * Builds the rope master's container menu: one material slot backed by the block entity's
 * inventory, then the player's 27 main slots and 9 hotbar slots. The server builds it through the
 * constructor and the client builds it through create, using the sent position. Both sides
 * therefore get the same slot order, so slot indices match. Shift-clicks move stacks between the
 * material slot and the player's slots.
 */
package com.dortalin.createfirefightingadd.content.blocks.rope_connector_master;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The master's one material slot above the player's inventory. The slot takes only what the
 * block entity's container accepts, but anything in it can always be taken out.
 */
public class RopeMasterMenu extends AbstractContainerMenu {
    private final RopeMasterBlockEntity master;

    public RopeMasterMenu(int id, Inventory playerInventory, RopeMasterBlockEntity master) {
        super(CreateFireFightingAdd.ROPE_MASTER_MENU.get(), id);
        this.master = master;
        addSlot(new Slot(master.inventory, 0, 80, 20) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return container.canPlaceItem(0, stack);
            }
        });
        // The main rows use player indices 9 to 35 and become menu slots 1 to 27. For example, row
        // 1, column 2 is index 2 + 9 + 9 = 20, drawn at x 8 + 36 = 44, y 51 + 18 = 69.
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 9; column++)
                addSlot(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 51 + row * 18));
        // Hotbar indices 0 to 8 are added last, in one row at y 109, so they become menu slots 28
        // to 36.
        for (int column = 0; column < 9; column++)
            addSlot(new Slot(playerInventory, column, 8 + column * 18, 109));
    }

    /**
     * Client side: the server sends the master's position.
     */
    public static RopeMasterMenu create(int id, Inventory playerInventory, RegistryFriendlyByteBuf buffer) {
        // The position must name a loaded rope master block entity on the client, because the
        // constructor reads its inventory straight away.
        return new RopeMasterMenu(id, playerInventory,
                (RopeMasterBlockEntity) playerInventory.player.level().getBlockEntity(buffer.readBlockPos()));
    }

    @Override
    public boolean stillValid(Player player) {
        // Closes the menu once the block entity is no longer in the level at its position or the
        // player has moved out of range.
        return Container.stillValidBlockEntity(master, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // Slot 0 is the material slot; the rest belong to the player.
        boolean moved = index == 0 ? moveItemStackTo(stack, 1, slots.size(), true) : moveItemStackTo(stack, 0, 1, false);
        // Returning EMPTY tells the caller's shift-click loop that nothing more can be moved.
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return original;
    }
}
