// Stand-in for Minecraft's Minecraft client (the host): holds the client's level, player, screen and integrated server.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static Minecraft instance;
    public ClientLevel level;
    public LocalPlayer player;
    public HitResult hitResult;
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
    /** Joins the integrated server's world as its player: the client level and local player mirror the server's. */
    public void join(MinecraftServer server, ServerPlayer serverPlayer) {
        singleplayerServer = server;
        level = new ClientLevel(server.overworld());
        player = new LocalPlayer(level, serverPlayer);
    }

    /** Leaves the world (level and player go at once), then forgets the integrated server once it has stopped. */
    public void leaveLevel() {
        if (level != null) level.disconnect();
        level = null;
        player = null;
        hitResult = null;
    }
    public void clearSingleplayerServer() { singleplayerServer = null; }

    /** The client's part of a tick: follow the server player, tick the client level, find what the player looks at. */
    public void tick() {
        if (player == null || level == null) return;
        player.follow();
        level.tick();
        hitResult = level.clip(new ClipContext(player.getEyePosition(), player.getEyePosition().add(player.getLookAngle().scale(player.blockInteractionRange())),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
    }
}
