// Stand-in for Minecraft's Minecraft client (the host): holds the client's level, player, screen and integrated server.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.MinecraftServer;

public class Minecraft {
    private static Minecraft instance;
    public ClientLevel level;
    public Screen screen;
    private MinecraftServer singleplayerServer;

    public static Minecraft getInstance() { return instance; }

    public Minecraft() { instance = this; }

    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(this, 427, 240);
    }

    public MinecraftServer getSingleplayerServer() { return singleplayerServer; }
    public boolean hasSingleplayerServer() { return singleplayerServer != null; }
    /** Joins (server not null) or leaves (null) the integrated server's world, as the launcher's local player does. */
    public void setSingleplayerServer(MinecraftServer server) {
        singleplayerServer = server;
        level = server == null ? null : new ClientLevel();
    }
}
