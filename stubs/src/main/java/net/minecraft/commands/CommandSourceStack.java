// Stand-in for Minecraft's CommandSourceStack (the host): who runs a command, with what permission, and where replies go.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final String name;
    private final int permissionLevel;
    private final Consumer<Component> output;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, String name, int permissionLevel, Consumer<Component> output) {
        this.server = server;
        this.player = player;
        this.name = name;
        this.permissionLevel = permissionLevel;
        this.output = output;
    }

    public MinecraftServer getServer() { return server; }
    public boolean hasPermission(int level) { return permissionLevel >= level; }

    /** Replies to the source; a logged success also reaches the server log when it came from a player. */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        Component text = message.get();
        output.accept(text);
        // Minecraft also passes a logged success to other operators and checks game rules first;
        // here only the server's system messages get it.
        if (allowLogging && player != null) server.sendSystemMessage(Component.literal("[" + name + ": ").append(text).append("]"));
    }
    public void sendFailure(Component message) { output.accept(message); }
}
