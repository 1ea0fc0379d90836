// Stand-in for NeoForge's ServerLifecycleHooks (the host): the server that is running, for code with no level at hand.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    private ServerLifecycleHooks() {}

    public static MinecraftServer getCurrentServer() { return currentServer; }
    public static void handleServerAboutToStart(MinecraftServer server) { currentServer = server; }
    public static void handleServerStopped(MinecraftServer server) { if (currentServer == server) currentServer = null; }
}
