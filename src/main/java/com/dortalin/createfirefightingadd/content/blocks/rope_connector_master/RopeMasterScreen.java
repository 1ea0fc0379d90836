/*
 * Draws the rope master menu as a flat panel with a darker square behind every slot, then draws
 * tooltips over it. The screen is bound to the menu type when the client registers menu screens.
 */
package com.dortalin.createfirefightingadd.content.blocks.rope_connector_master;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * Plain panel for the master's material slot.
 */
@EventBusSubscriber(modid = "createfirefightingadd", value = Dist.CLIENT)
public class RopeMasterScreen extends AbstractContainerScreen<RopeMasterMenu> {
    public RopeMasterScreen(RopeMasterMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        imageHeight = 133;
        // With a height of 133, the inventory label sits at y 39, just above the first player row
        // at y 51.
        inventoryLabelY = imageHeight - 94;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Tooltips are drawn after super.render so they appear on top of the slots and items.
        renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
        // Each frame runs from one pixel before the slot to 17 past it, giving an 18-pixel square
        // around the 16-pixel item.
        for (var slot : menu.slots)
            graphics.fill(leftPos + slot.x - 1, topPos + slot.y - 1, leftPos + slot.x + 17, topPos + slot.y + 17, 0xFF8B8B8B);
    }

    @SubscribeEvent
    public static void register(RegisterMenuScreensEvent event) {
        event.register(CreateFireFightingAdd.ROPE_MASTER_MENU.get(), RopeMasterScreen::new);
    }
}
