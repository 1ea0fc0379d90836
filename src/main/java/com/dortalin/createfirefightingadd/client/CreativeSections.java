/*
 * Reorders creative tab items into two headed sections, firefighting first and then power train,
 * and draws banner headers over reserved blank rows. arrange builds the list and records each
 * header's row in the shared HEADERS list. render takes the scroll offset and must follow arrange
 * so that its rows match the list the tab shows. Hover state is kept across frames to time the
 * animation, and resetHover clears it.
 */
package com.dortalin.createfirefightingadd.client;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;
import com.dortalin.createfirefightingadd.compatibility.ComponentPolicies;
import com.dortalin.createfirefightingadd.content.blocks.copycat_door.CopycatDoorBlock;
import com.dortalin.createfirefightingadd.content.fluids.coupling.FluidCouplings;
import com.dortalin.createfirefightingadd.content.kinetics.coupling.BallCouplings;
import com.dortalin.createfirefightingadd.content.kinetics.rocker.Rockers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;

public final class CreativeSections {
    /**
     * The banner width equals nine 18-pixel slots (9 × 18 = 162), so each header covers exactly
     * one slot row.
     */
    private static final int WIDTH = 162, ROW_HEIGHT = 18;
    /**
     * Each power-train frame is shown for a quarter second, so its four frames cycle once per
     * second.
     */
    private static final long FRAME_MILLIS = 250;
    /**
     * These arrays are indexed by the frame chosen in render: firefighting uses frames 0 and 1,
     * and power train uses 0 to 3.
     */
    private static final ResourceLocation[] FIRE = textures("firefighting", 2);
    private static final ResourceLocation[] POWER = textures("power_train", 4);
    private static final List<Header> HEADERS = new ArrayList<>();
    /**
     * Index into HEADERS of the banner under the mouse, or -1 for none. Together with hoverStarted
     * it times how long the current hover has lasted.
     */
    private static int hoveredSection = -1;
    private static long hoverStarted;

    private record Header(int row, boolean power) {}

    /**
     * Numbers the paths from 1. For example, power_train with 4 frames gives power_train_1.png
     * through power_train_4.png under textures/gui/title.
     */
    private static ResourceLocation[] textures(String name, int frames) {
        ResourceLocation[] result = new ResourceLocation[frames];
        for (int index = 0; index < frames; index++) {
            result[index] = CreateFireFightingAdd.path(
                    "textures/gui/title/" + name + "_" + (index + 1) + ".png");
        }
        return result;
    }

    public static List<ItemStack> arrange(Collection<ItemStack> original) {
        List<ItemStack> fire = new ArrayList<>();
        List<ItemStack> power = new ArrayList<>();
        for (ItemStack stack : original) {
            // Drops empty stacks and any stack that the compatibility policy hides.
            if (stack.isEmpty() || !ComponentPolicies.visible(stack)) continue;
            // Rope, coupling, rocker, fluid coupling and copycat door items go to the power-train
            // section, and everything else goes to firefighting. Each section keeps the input
            // order.
            boolean transmission = stack.is(CreateFireFightingAdd.SMART_ROPE_CONNECTOR_ITEM.get())
                    || stack.is(CreateFireFightingAdd.ROPE_HOOK_ITEM.get())
                    || stack.is(CreateFireFightingAdd.ROPE_MASTER_ITEM.get())
                    || stack.is(BallCouplings.ITEM.get()) || stack.is(Rockers.ITEM.get())
                    || stack.is(FluidCouplings.ITEM.get())
                    || stack.getItem() instanceof BlockItem item
                    && item.getBlock() instanceof CopycatDoorBlock;
            (transmission ? power : fire).add(stack);
        }
        // Headers and hover are rebuilt on every arrangement, because old header rows would point
        // into the previous list.
        HEADERS.clear();
        hoveredSection = -1;
        List<ItemStack> result = new ArrayList<>();
        append(result, fire, false);
        append(result, power, true);
        return result;
    }

    /**
     * Pads to the next row boundary, records the header row, reserves one blank row for the
     * banner, then adds the items. With 12 fire items, the fire header sits at row 0 and its items
     * at indices 9 to 20; power pads to 27, takes header row 3, and starts its items at 36. An
     * empty list adds nothing and gets no header.
     */
    private static void append(List<ItemStack> result, List<ItemStack> items, boolean power) {
        if (items.isEmpty()) return;
        while (result.size() % 9 != 0) result.add(ItemStack.EMPTY);
        HEADERS.add(new Header(result.size() / 9, power));
        for (int index = 0; index < 9; index++) result.add(ItemStack.EMPTY);
        result.addAll(items);
    }

    public static void resetHover() { hoveredSection = -1; }

    public static void render(GuiGraphics graphics, int left, int top, int firstRow,
                              int mouseX, int mouseY) {
        // Only five visible rows are tested. A header's screen row is its list row minus the first
        // scrolled row.
        int hovered = -1;
        for (int index = 0; index < HEADERS.size(); index++) {
            int row = HEADERS.get(index).row() - firstRow;
            if (row >= 0 && row < 5 && mouseX >= left && mouseX < left + WIDTH
                    && mouseY >= top + row * ROW_HEIGHT
                    && mouseY < top + (row + 1) * ROW_HEIGHT) hovered = index;
        }
        long now = Util.getMillis();
        // The start time resets only when a different header becomes hovered, so each new hover
        // begins the animation at frame 0.
        if (hovered != hoveredSection) {
            hoveredSection = hovered;
            hoverStarted = now;
        }
        Font font = Minecraft.getInstance().font;
        for (int index = 0; index < HEADERS.size(); index++) {
            Header header = HEADERS.get(index);
            int row = header.row() - firstRow;
            if (row < 0 || row >= 5) continue;
            int y = top + row * ROW_HEIGHT;
            // Unhovered banners show frame 0, and a hovered firefighting banner shows frame 1. A
            // hovered power-train banner cycles: for example, 600 ms into a hover gives 600 / 250
            // = 2, so frame 2.
            int frame = hovered == index
                    ? (header.power() ? (int) ((now - hoverStarted) / FRAME_MILLIS % 4) : 1) : 0;
            graphics.blit((header.power() ? POWER : FIRE)[frame], left, y,
                    0, 0, WIDTH, ROW_HEIGHT, WIDTH, ROW_HEIGHT);
            Component title = Component.translatable("createfirefightingadd.creative_section."
                    + (header.power() ? "power_train" : "firefighting"));
            // Titles wider than 68 pixels are shrunk to fit, so a 136-pixel title is drawn at half
            // size. The Math.max(1, …) keeps an empty title from dividing by zero.
            float scale = Math.min(1.0F, 68.0F / Math.max(1, font.width(title)));
            graphics.pose().pushPose();
            // The vertical offset uses the scaled line height, so shrunk text stays centred in the
            // 18-pixel row. The push and pop keep the scale from affecting later drawing.
            graphics.pose().translate(left + 4, y + (ROW_HEIGHT - font.lineHeight * scale) / 2, 0);
            graphics.pose().scale(scale, scale, 1);
            graphics.drawString(font, title, 0, 0, 0xFFFFFF, true);
            graphics.pose().popPose();
        }
    }

    private CreativeSections() {}
}
