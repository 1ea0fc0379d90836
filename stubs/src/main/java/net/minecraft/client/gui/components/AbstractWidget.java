// Stand-in for Minecraft's AbstractWidget (the host): a screen widget at a position, shown and active or not.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/**
 * Only holds its fields here; unlike the game's widget, it draws nothing and takes no clicks or
 * keys.
 */
public abstract class AbstractWidget {
    public boolean visible = true;
    public boolean active = true;
    private final int x, y, width, height;
    private Component message;
    private boolean focused;
    private Tooltip tooltip;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void setFocused(boolean value) { focused = value; }
    public void setTooltip(Tooltip value) { tooltip = value; }
}
