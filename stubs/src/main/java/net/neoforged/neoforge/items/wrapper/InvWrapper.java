// Stand-in for NeoForge's InvWrapper (the host): an item handler over a vanilla container, honouring its canPlaceItem.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

public class InvWrapper implements IItemHandler {
    private final Container inv;

    public InvWrapper(Container inv) { this.inv = inv; }

    @Override public int getSlots() { return inv.getContainerSize(); }
    @Override public ItemStack getStackInSlot(int slot) { return inv.getItem(slot); }
    @Override public int getSlotLimit(int slot) { return inv.getMaxStackSize(); }
    @Override public boolean isItemValid(int slot, ItemStack stack) { return inv.canPlaceItem(slot, stack); }

    @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty() || !inv.canPlaceItem(slot, stack)) return stack;
        ItemStack there = inv.getItem(slot);
        if (!there.isEmpty() && !ItemStack.isSameItemSameComponents(there, stack)) return stack;
        int limit = Math.min(stack.getMaxStackSize(), getSlotLimit(slot));
        int moved = Math.min(stack.getCount(), limit - there.getCount());
        if (moved <= 0) return stack;
        if (!simulate) {
            // NeoForge's InvWrapper also calls setChanged on the container after this write, but
            // this stub only calls setItem.
            inv.setItem(slot, stack.copyWithCount(there.getCount() + moved));
        }
        return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
    }

    @Override public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack there = inv.getItem(slot);
        if (amount <= 0 || there.isEmpty()) return ItemStack.EMPTY;
        if (simulate) return there.copyWithCount(Math.min(amount, there.getCount()));
        return inv.removeItem(slot, amount);
    }
}
