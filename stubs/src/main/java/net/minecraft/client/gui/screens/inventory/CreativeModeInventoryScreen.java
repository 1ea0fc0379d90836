// Stand-in for Minecraft's CreativeModeInventoryScreen (the host): the creative inventory. The selected tab's items fill a
// 9-wide grid of which five rows show from the scroll position; tab contents are rebuilt when the display parameters change.
package net.minecraft.client.gui.screens.inventory;

import java.util.Collection;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
    private static final ResourceLocation BACKGROUND = ResourceLocation.withDefaultNamespace("textures/gui/container/creative_inventory/tab_items.png");
    private static CreativeModeTab selectedTab = CreativeModeTabs.getDefaultTab();
    private float scrollOffs;
    private final FeatureFlagSet enabledFeatures;
    private final boolean displayOperatorCreativeTab;

    public CreativeModeInventoryScreen(LocalPlayer player, FeatureFlagSet enabledFeatures, boolean displayOperatorCreativeTab) {
        super(new ItemPickerMenu(player), player.getInventory(), Component.empty());
        imageHeight = 136;
        imageWidth = 195;
        this.enabledFeatures = enabledFeatures;
        this.displayOperatorCreativeTab = displayOperatorCreativeTab;
        tryRebuildTabContents(enabledFeatures, displayOperatorCreativeTab, player.level().registryAccess());
    }

    private void tryRebuildTabContents(FeatureFlagSet flags, boolean hasPermissions, HolderLookup.Provider registries) {
        // Only the selected tab is refreshed, and it stays selected even when left empty; the game
        // falls back to the default tab when the selected category tab has no items.
        if (CreativeModeTabs.tryRebuildTabContents(flags, hasPermissions, registries) && selectedTab != null)
            refreshCurrentTabContents(selectedTab.getDisplayItems());
    }

    /**
     * Only rebuilds the tab contents; the game's tick also swaps to the survival inventory once
     * the player no longer has infinite items.
     */
    @Override protected void containerTick() {
        if (minecraft.player != null) tryRebuildTabContents(enabledFeatures, displayOperatorCreativeTab, minecraft.player.level().registryAccess());
    }

    private void refreshCurrentTabContents(Collection<ItemStack> items) {
        int row = menu.getRowIndexForScroll(scrollOffs);
        menu.items.clear();
        menu.items.addAll(items);
        scrollOffs = menu.getScrollForRowIndex(row);
        menu.scrollTo(scrollOffs);
    }

    @Override protected void init() {
        super.init();
        if (selectedTab != null) selectTab(selectedTab);
    }

    /**
     * Only the item list and scroll are reset; the game also handles the inventory and search tabs
     * and their slots.
     */
    private void selectTab(CreativeModeTab tab) {
        selectedTab = tab;
        menu.items.clear();
        menu.items.addAll(tab.getDisplayItems());
        scrollOffs = 0.0F;
        menu.scrollTo(0.0F);
    }

    /** Stand-in host: what a click on the tab's button does (vanilla's checkTabClicked, then selectTab). */
    public void clickTab(CreativeModeTab tab) { selectTab(tab); }

    @Override protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Always the items background alone; the game draws the selected tab's own background,
        // plus the tabs and the scroll bar.
        graphics.blit(BACKGROUND, leftPos, topPos, 0, 0, imageWidth, imageHeight);
    }

    public static class ItemPickerMenu extends AbstractContainerMenu {
        public final NonNullList<ItemStack> items = NonNullList.create();
        /** The grid's 45 slots: five rows of nine from the scrolled-to row. */
        private final NonNullList<ItemStack> grid = NonNullList.create();

        public ItemPickerMenu(Player player) {
            super(null, 0);
            for (int slot = 0; slot < 45; slot++) grid.add(ItemStack.EMPTY);
        }

        protected int calculateRowCount() { return (items.size() + 8) / 9 - 5; }
        protected int getRowIndexForScroll(float scrollOffs) { return Math.max((int) ((double) (scrollOffs * (float) calculateRowCount()) + 0.5), 0); }
        protected float getScrollForRowIndex(int rowIndex) { return Mth.clamp((float) rowIndex / (float) calculateRowCount(), 0.0F, 1.0F); }

        public void scrollTo(float pos) {
            int first = getRowIndexForScroll(pos);
            for (int row = 0; row < 5; row++) for (int column = 0; column < 9; column++) {
                int index = column + (row + first) * 9;
                grid.set(column + row * 9, index >= 0 && index < items.size() ? items.get(index) : ItemStack.EMPTY);
            }
        }

        /** The stacks in the grid's slots, as shown. */
        @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
        @Override public boolean stillValid(Player player) { return true; }
    }
}
