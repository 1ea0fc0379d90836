/*
 * Holds a local copy of the coupling's settings, lets the player step through them with buttons,
 * and sends all of them as one packed menu-button click. Every local change rebuilds the widgets
 * so that labels and the FREE-only controls follow the new values; nothing reaches the server
 * until Apply. The labels read status, power and pair from the client's block entity on every
 * frame.
 */
package com.dortalin.createfirefightingadd.content.kinetics.coupling;

import com.dortalin.createfirefightingadd.content.fluids.coupling.FluidCouplingInterfaces;
import com.dortalin.createfirefightingadd.content.fluids.coupling.FluidCouplingSettings;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Edits the coupling settings locally; Apply sends them all at once. The joint mode and angle range are shown only
 * for a free coupling, since the other interfaces keep their own constraint.
 */
public class BallCouplingScreen extends AbstractContainerScreen<BallCouplingMenu> {
    private static final String KEY = "createfirefightingadd.coupling.";
    /**
     * Working copies seeded from the block entity; role is an ordinal into
     * FluidCouplingInterfaces.
     */
    private int role, mode, lower, upper;
    private boolean flip;

    public BallCouplingScreen(BallCouplingMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageWidth = 200;
        imageHeight = 170;
        // Read once when the screen opens; later changes on the block entity do not refresh these
        // fields, so Apply sends the opening values plus the player's edits.
        FluidCouplingSettings settings = menu.be.settings();
        role = settings.type().ordinal();
        mode = settings.freeMode();
        lower = settings.lower();
        upper = settings.upper();
        flip = settings.flipRange();
    }

    @Override
    protected void init() {
        super.init();
        // Controls start 64 px below the panel top, leaving the rows above for the status labels
        // drawn in renderLabels.
        int x = leftPos + 8, y = topPos + 64;
        if (menu.fluid)
            button(Component.translatable(KEY + "interface", Component.translatable(KEY + "interface." + type().id().getPath())),
                    x, y, 184, () -> role = (role + 1) % FluidCouplingInterfaces.values().length);
        if (type() == FluidCouplingInterfaces.FREE) {
            // Mode cycles 0, 1, 2 and back to 0, within the two bits apply reserves for it.
            button(Component.translatable(KEY + "mode", Component.translatable(KEY + "mode." + mode)), x, y + 20, 184,
                    () -> mode = (mode + 1) % 3);
            // Bounds move in 15° steps and never pass each other.
            button(Component.literal("-"), x, y + 40, 20, () -> lower = Math.max(-180, lower - 15));
            // Clamped to upper so the range never inverts, e.g. lower 45 with upper 45 stays 45.
            button(Component.literal("+"), x + 72, y + 40, 20, () -> lower = Math.min(upper, lower + 15));
            button(Component.literal("-"), x + 100, y + 40, 20, () -> upper = Math.max(lower, upper - 15));
            button(Component.literal("+"), x + 164, y + 40, 20, () -> upper = Math.min(180, upper + 15));
            // The label key ends in true or false, taken from the current flip value.
            button(Component.translatable(KEY + "flip." + flip), x, y + 60, 184, () -> flip = !flip);
        }
        // Sends the packed settings as a button click, which the server's
        // BallCouplingMenu.clickMenuButton applies.
        addRenderableWidget(Button.builder(Component.translatable(KEY + "apply"), b -> minecraft.gameMode
                .handleInventoryButtonClick(menu.containerId, BallCouplingMenu.apply(mode, role, lower, upper, flip)))
                .bounds(x, topPos + imageHeight - 24, 90, 18).build());
        addRenderableWidget(Button.builder(Component.translatable(KEY + "disconnect"), b -> minecraft.gameMode
                .handleInventoryButtonClick(menu.containerId, BallCouplingMenu.DISCONNECT))
                .bounds(x + 94, topPos + imageHeight - 24, 90, 18).build());
    }

    private FluidCouplingInterfaces type() {
        // role only ever comes from an ordinal or a modulo by values().length, so it always
        // indexes inside the array.
        return FluidCouplingInterfaces.values()[role];
    }

    /** A local choice: it changes the value, then the buttons are rebuilt with their new labels. */
    private void button(Component label, int x, int y, int width, Runnable change) {
        // Screen.init(Minecraft, int, int) clears all widgets and calls init() again, so labels
        // built from the old values are replaced and FREE-only buttons appear or vanish when the
        // interface type changes.
        addRenderableWidget(Button.builder(label, b -> { change.run(); init(minecraft, this.width, height); })
                .bounds(x, y, width, 18).build());
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Coordinates here are relative to the panel's top-left corner.
        graphics.drawString(font, title, 8, 6, 0xFF404040, false);
        graphics.drawString(font, Component.translatable(KEY + "status", Component.translatable(KEY + "status." + menu.be.status())),
                8, 20, 0xFF404040, false);
        graphics.drawString(font, Component.translatable(KEY + "powered." + menu.be.powered()), 8, 32, 0xFF404040, false);
        // Only the first 8 characters of the pair UUID are shown, its first hex group.
        if (menu.be.pairId() != null)
            graphics.drawString(font, Component.translatable(KEY + "pair", menu.be.pairId().toString().substring(0, 8)),
                    8, 44, 0xFF404040, false);
        if (type() == FluidCouplingInterfaces.FREE) {
            // Bound values sit at y 108, in the row of the minus and plus buttons they belong to.
            graphics.drawString(font, Component.translatable(KEY + "lower", lower), 30, 108, 0xFF404040, false);
            graphics.drawString(font, Component.translatable(KEY + "upper", upper), 130, 108, 0xFF404040, false);
        }
    }
}
