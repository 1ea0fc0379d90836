// Stand-in for Minecraft's Inventory (the host): a player's 36 slots, the selected hotbar slot and the offhand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * Has no armor slots, so the offhand is container slot 36 and the size 37, where Minecraft's puts
 * them at 40 and 41.
 */
public class Inventory implements net.minecraft.world.Container {
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
    public final List<ItemStack> offhand = new ArrayList<>(Collections.nCopies(1, ItemStack.EMPTY));
    public int selected;
    public final Player player;

    public Inventory(Player player) { this.player = player; }

    @Override public ItemStack removeItem(int slot, int amount) { return getItem(slot).split(amount); }
    @Override public ItemStack removeItemNoUpdate(int slot) { ItemStack stack = getItem(slot); setItem(slot, ItemStack.EMPTY); return stack; }
    @Override public void setChanged() {}
    @Override public boolean stillValid(Player player) { return player == this.player; }
    public ItemStack getSelected() { return items.get(selected); }
    public int getContainerSize() { return items.size() + offhand.size(); }
    public ItemStack getItem(int slot) { return slot < items.size() ? items.get(slot) : offhand.get(slot - items.size()); }
    public void setItem(int slot, ItemStack stack) { if (slot < items.size()) items.set(slot, stack); else offhand.set(slot - items.size(), stack); }
    public boolean isEmpty() { return items.stream().allMatch(ItemStack::isEmpty) && offhand.get(0).isEmpty(); }

    /** Puts the stack into matching stacks, then into empty slots; what fits is taken from it. */
    public boolean add(ItemStack stack) {
        // Searches only the 36 main slots; Minecraft's Inventory first tries the selected and
        // offhand stacks.
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            ItemStack slot = items.get(i);
            if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, stack)) {
                int moved = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                slot.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) { items.set(i, stack.copy()); stack.setCount(0); }
        }
        return stack.isEmpty();
    }
    public void placeItemBackInInventory(ItemStack stack) {
        if (!add(stack) && player.level() != null)
            player.level().addFreshEntity(new net.minecraft.world.entity.item.ItemEntity(player.level(), player.getX(), player.getY(), player.getZ(), stack));
    }
    public int countItem(net.minecraft.world.item.Item item) {
        return items.stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum() + (offhand.get(0).is(item) ? offhand.get(0).getCount() : 0);
    }
}
