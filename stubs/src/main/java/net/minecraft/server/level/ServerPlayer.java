// Stand-in for Minecraft's ServerPlayer (the host): a player connected to a server, with its permission level.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private final int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name, int permissionLevel) {
        super(level, uuid, name);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() { return server; }
    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    /**
     * The level is fixed at construction here; Minecraft's player looks it up from the server's
     * operator list on each check.
     */
    public boolean hasPermissions(int level) { return permissionLevel >= level; }
    public void sendSystemMessage(Component message, boolean overlay) { displayClientMessage(message, overlay); }
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, getScoreboardName(), permissionLevel, this::sendSystemMessage);
    }

    private int containerCounter;

    /** Builds the server's menu and sends it, with the extra data, to this player's stand-in client (if it has one here). */
    @Override public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider, java.util.function.Consumer<net.minecraft.network.RegistryFriendlyByteBuf> extraData) {
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        net.minecraft.world.inventory.AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return java.util.OptionalInt.empty();
        net.minecraft.network.RegistryFriendlyByteBuf data = new net.minecraft.network.RegistryFriendlyByteBuf(io.netty.buffer.Unpooled.buffer());
        extraData.accept(data);
        containerMenu = menu;
        net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.getInstance();
        if (client != null && client.player != null && client.player.getUUID().equals(getUUID()))
            client.openMenu(menu.getType(), containerCounter, provider.getDisplayName(), data);
        return java.util.OptionalInt.of(containerCounter);
    }
}
