/*
 * Edits eleven rope physics values as text boxes split over pages, keeping each box's text in a
 * draft array. The constructor fills draft before any widget exists, and init then builds one box
 * per key, seeded from draft. turnPage and visible show only the current page's boxes. read turns
 * the drafts back into RopeSlideSettings, or null if any value is bad. renderLabels draws the
 * visible rows' labels and the page counter.
 */
package com.dortalin.createfirefightingadd.content.items.configurator;

import com.dortalin.createfirefightingadd.content.blocks.rope_latch.RopeSlideSettings;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

/** Owns the grouped widgets and localized labels for the eleven rope physics values. */
final class ConfiguratorRopePanel {
    /**
     * Index order is shared with setValues, read and the min/max arrays; entries 7 and 8 are whole
     * numbers, and each key also suffixes a translation key.
     */
    private static final String[] KEYS = {
            "Friction", "GeometricFriction", "ResponseGain", "MaxSpeed",
            "GravityAcceleration", "GravityVelocityRetention", "TautRatio",
            "ScanIntervalTicks", "SearchDurationSeconds", "SwingDamping", "UpperSwingDamping"
    };
    /**
     * With 11 keys, pageCount is (11 + 6) / 7 = 2: page 0 shows indices 0–6 and page 1 shows 7–10.
     */
    private static final int ROWS_PER_PAGE = 7;

    private final EditBox[] fields = new EditBox[KEYS.length];
    /**
     * Holds each value's text independently of the widgets, so values survive before init and
     * across page changes.
     */
    private final String[] draft = new String[KEYS.length];
    private final Font font;
    private int page;
    private boolean shown;

    int page() {
        return page;
    }

    int pageCount() {
        return (KEYS.length + ROWS_PER_PAGE - 1) / ROWS_PER_PAGE;
    }

    void turnPage(int direction) {
        // Clamps to 0..1 for two pages, then reapplies the last visibility so the new page's boxes
        // appear.
        page = Math.clamp(page + direction, 0, pageCount() - 1);
        visible(shown);
    }
    static final int FOOTER_Y = 171;

    ConfiguratorRopePanel(final Font font, final RopeSlideSettings initial) {
        this.font = font;
        setValues(initial);
    }

    void init(final int left, final int top, final Consumer<AbstractWidget> addWidget) {
        for (int i = 0; i < fields.length; i++) {
            final var index = i;
            var key = "createfirefightingadd.configuration.RopeLatch." + KEYS[i];
            // i % ROWS_PER_PAGE makes both pages reuse the same seven row positions, 18 pixels
            // apart.
            fields[i] = new EditBox(font, left + 184, top + 30 + i % ROWS_PER_PAGE * 18, 72, 16,
                    Component.translatable(key));
            fields[i].setMaxLength(16);
            fields[i].setValue(draft[i]);
            fields[i].setTooltip(Tooltip.create(Component.translatable(key + ".tooltip")));
            // Keeps draft in step with typing, which read relies on.
            fields[i].setResponder(value -> draft[index] = value);
            addWidget.accept(fields[i]);
        }
    }

    void visible(final boolean visible) {
        shown = visible;
        for (int i = 0; i < fields.length; i++) {
            var field = fields[i];
            field.visible = visible && i / ROWS_PER_PAGE == page;
            // Hidden boxes are also deactivated and unfocused, so keystrokes cannot reach a box on
            // another page.
            field.active = field.visible;
            if (!field.visible) field.setFocused(false);
        }
    }

    void defaults() {
        setValues(RopeSlideSettings.DEFAULT);
    }

    private void setValues(final RopeSlideSettings s) {
        double[] values = {s.friction(), s.geometricFriction(), s.responseGain(), s.maxSpeed(), s.gravityAcceleration(),
                s.gravityRetention(), s.tautRatio(), s.scanIntervalTicks(), s.searchDurationSeconds(), s.swingDamping(), s.upperSwingDamping()};
        for (int i = 0; i < values.length; i++) {
            // Indices 7 and 8 are shown as integers (truncated by the cast), the rest as full
            // doubles.
            draft[i] = i == 7 || i == 8 ? Integer.toString((int) values[i]) : Double.toString(values[i]);
            // Fields are null when called from the constructor, before init has built them.
            if (fields[i] != null) fields[i].setValue(draft[i]);
        }
    }

    /**
     * Returns null on unparsable, NaN, infinite or out-of-range text, or a fraction at index 7 or
     * 8; for example "2.5" for ScanIntervalTicks gives rint 2.0 ≠ 2.5, and "0.4" for TautRatio is
     * below its 0.5 minimum.
     */
    RopeSlideSettings read() {
        double[] v = new double[KEYS.length];
        double[] min = {0, 0, 0, 0, 0, 0, 0.5, 1, 5, 0, 0};
        double[] max = {1, 1, 10000, 100, 100, 1, 1, 60, 60, 0.99, 0.99};
        try {
            for (int i = 0; i < v.length; i++) {
                v[i] = Double.parseDouble(draft[i]);
                if (!Double.isFinite(v[i]) || v[i] < min[i] || v[i] > max[i]) return null;
                if ((i == 7 || i == 8) && v[i] != Math.rint(v[i])) return null;
            }
        } catch (final NumberFormatException exception) {
            return null;
        }
        return new RopeSlideSettings(v[0], v[1], v[2], v[3], v[4], v[5], v[6], (int) v[7], (int) v[8], v[9], v[10]);
    }

    void renderLabels(final GuiGraphics graphics) {
        for (int i = 0; i < fields.length; i++) {
            if (i / ROWS_PER_PAGE != page) continue;
            var text = Component.translatable("createfirefightingadd.configuration.RopeLatch." + KEYS[i]).getString();
            // Labels are cut to 148 pixels and sit 4 pixels below their box's top, at 34 versus
            // 30.
            graphics.drawString(font, font.plainSubstrByWidth(text, 148), 28, 34 + i % ROWS_PER_PAGE * 18, 0xFF404040,
                    false);
        }
        var status = page + 1 + "/" + pageCount();
        // Shows "page/total", such as "1/2", centred on x 222.
        graphics.drawString(font, status, 222 - font.width(status) / 2, 174, 0xFF404040, false);
    }
}
