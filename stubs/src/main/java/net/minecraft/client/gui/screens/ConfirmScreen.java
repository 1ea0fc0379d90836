// Stand-in for Minecraft's ConfirmScreen (the host): a question with a yes and a no button.
package net.minecraft.client.gui.screens;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ConfirmScreen extends Screen {
    private final Component message;
    protected Component yesButton;
    protected Component noButton;
    protected final BooleanConsumer callback;

    public ConfirmScreen(BooleanConsumer callback, Component title, Component message, Component yesButton, Component noButton) {
        super(title);
        this.callback = callback;
        this.message = message;
        this.yesButton = yesButton;
        this.noButton = noButton;
    }

    public Component getMessage() { return message; }

    @Override protected void init() {
        // Buttons get no bounds here, unlike the host, which places them side by side below the
        // message.
        addRenderableWidget(Button.builder(yesButton, button -> callback.accept(true)).build());
        addRenderableWidget(Button.builder(noButton, button -> callback.accept(false)).build());
    }
}
