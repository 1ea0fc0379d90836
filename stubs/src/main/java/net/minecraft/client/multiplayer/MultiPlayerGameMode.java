// Stand-in for Minecraft's MultiPlayerGameMode (the host): the client's actions sent to its integrated server's player.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class MultiPlayerGameMode {
    private final ServerPlayer serverPlayer;

    public MultiPlayerGameMode(ServerPlayer serverPlayer) { this.serverPlayer = serverPlayer; }

    /** A screen button: the server runs it on the player's open menu if the ids match and the menu is still valid. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        // Runs on the server player at once; Minecraft sends a packet for the server to handle.
        AbstractContainerMenu menu = serverPlayer.containerMenu;
        if (menu != null && menu.containerId == containerId && menu.stillValid(serverPlayer)) menu.clickMenuButton(serverPlayer, buttonId);
    }
}
