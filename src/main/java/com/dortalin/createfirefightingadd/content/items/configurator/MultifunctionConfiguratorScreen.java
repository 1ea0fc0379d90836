/*
 * Implements the client screen for the configurator menu. It hosts one ConfiguratorRopePanel that
 * starts from the current rope latch slide settings. init lays out the panel's widgets, then adds
 * footer buttons to reset defaults, save, and turn pages. Saving reads the panel and sends the
 * result to the server, tagged with the menu's container id. The screen is bound to the
 * configurator menu type when the client registers menu screens.
 */
package com.dortalin.createfirefightingadd.content.items.configurator;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;
import com.dortalin.createfirefightingadd.Config;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Hosts the rope page: the panel's fields, page arrows, defaults and save.
 */
@EventBusSubscriber(modid = "createfirefightingadd", value = Dist.CLIENT)
public class MultifunctionConfiguratorScreen extends AbstractContainerScreen<MultifunctionConfiguratorMenu> {
    private final ConfiguratorRopePanel rope;

    public MultifunctionConfiguratorScreen(MultifunctionConfiguratorMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        imageWidth = 272;
        // The size must be set before init, because super.init centres the panel using these
        // values.
        imageHeight = 196;
        // The screen's own font is only set once it is shown, so the client's font is used here.
        rope = new ConfiguratorRopePanel(Minecraft.getInstance().font, Config.ropeLatchSlideSettings);
    }

    @Override
    protected void init() {
        super.init();
        // This runs after super.init so leftPos and topPos are already set. The panel was built
        // once in the constructor, so later init calls reuse it.
        rope.init(leftPos, topPos, this::addRenderableWidget);
        rope.visible(true);
        // All four footer buttons share the panel's footer row. Defaults spans x 28 to 88 and save
        // spans x 92 to 152, both relative to the screen's left edge.
        int footer = topPos + ConfiguratorRopePanel.FOOTER_Y;
        addRenderableWidget(Button.builder(Component.translatable("createfirefightingadd.configurator.defaults"), button -> rope.defaults())
                .bounds(leftPos + 28, footer, 60, 18).build());
        addRenderableWidget(Button.builder(Component.translatable("createfirefightingadd.configurator.save"), button -> save())
                .bounds(leftPos + 92, footer, 60, 18).build());
        addRenderableWidget(Button.builder(Component.literal("<"), button -> rope.turnPage(-1))
                .bounds(leftPos + 194, footer, 16, 18).build());
        addRenderableWidget(Button.builder(Component.literal(">"), button -> rope.turnPage(1))
                .bounds(leftPos + 234, footer, 16, 18).build());
    }

    /**
     * Values the panel rejects are not sent.
     */
    void save() {
        // A null result means the panel rejected some field. The invalid message is shown on the
        // action bar, and no packet is sent.
        var settings = rope.read();
        if (settings == null) {
            minecraft.player.displayClientMessage(Component.translatable("rope_latch.settings.invalid"), true);
            return;
        }
        // The container id lets the server match the settings to this open menu.
        PacketDistributor.sendToServer(new ConfiguratorRopeSettingsPacket(menu.containerId, settings));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Only the title and the panel's labels are drawn, because the slotless menu has no
        // inventory label to show.
        graphics.drawString(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
        rope.renderLabels(graphics);
    }

    @SubscribeEvent
    public static void register(RegisterMenuScreensEvent event) {
        event.register(CreateFireFightingAdd.CONFIGURATOR_MENU.get(), MultifunctionConfiguratorScreen::new);
    }
}
