// Stand-in for Minecraft's AbstractContainerMenu (the host): a menu open on both sides under one container id; the
// client's button clicks reach the server's menu through clickMenuButton.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    private final MenuType<?> menuType;
    public final int containerId;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);
    public abstract boolean stillValid(Player player);
    /** A button of the client's screen, by the id the screen sent; true if the menu handled it. */
    public boolean clickMenuButton(Player player, int id) { return false; }
    /**
     * Does nothing; Minecraft's returns the stack the cursor carries to the player.
     */
    public void removed(Player player) {}

    public final net.minecraft.core.NonNullList<Slot> slots = net.minecraft.core.NonNullList.create();

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    /** Moves the stack into the slots start..end-1: first onto matching stacks, then into empty slots that take it. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2; pass++)
            for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
                Slot slot = slots.get(reverse ? end - 1 - k : start + k);
                ItemStack there = slot.getItem();
                int limit = slot.getMaxStackSize(stack);
                // Merges without Minecraft's check that the stack is stackable.
                if (pass == 0 && !there.isEmpty() && ItemStack.isSameItemSameComponents(there, stack) && there.getCount() < limit) {
                    int n = Math.min(stack.getCount(), limit - there.getCount());
                    there.grow(n);
                    stack.shrink(n);
                    slot.setChanged();
                    moved = true;
                } else if (pass == 1 && there.isEmpty() && slot.mayPlace(stack)) {
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), limit)));
                    moved = true;
                }
            }
        return moved;
    }
}
