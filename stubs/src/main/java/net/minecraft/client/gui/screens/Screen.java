// Stand-in for Minecraft's Screen (the host): a titled screen whose widgets are built by init.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected net.minecraft.client.gui.Font font;
    public int width;
    public int height;
    private final List<Object> children = new ArrayList<>();

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }
    public List<Object> children() { return children; }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        // Every call clears the widgets and runs init again; the game runs init only the first
        // time and repositions the widgets on later calls.
        children.clear();
        init();
    }
    protected void init() {}
    protected <T> T addRenderableWidget(T widget) { children.add(widget); return widget; }
    public void removed() {}
    /** A frame drawn into the graphics sink; the widgets draw nothing here. */
    public void render(net.minecraft.client.gui.GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}
    public void tick() {}
    public void onClose() { minecraft.setScreen(null); }

    /** The buttons this screen holds, in the order init added them. */
    public List<Button> buttons() { return children.stream().filter(Button.class::isInstance).map(Button.class::cast).toList(); }
}
