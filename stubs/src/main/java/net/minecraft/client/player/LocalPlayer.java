// Stand-in for Minecraft's LocalPlayer (the host): the client's own player, following its server player's position,
// view and inventory as the real client stays in sync with the server.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final ServerPlayer server;

    public LocalPlayer(ClientLevel level, ServerPlayer server) {
        super(level, server.getUUID(), server.getScoreboardName());
        this.server = server;
        shareInventory(server);
        follow();
    }

    /** Takes the server player's position, view and sneaking. */
    public void follow() {
        // Position comes from the server player here, whereas in Minecraft the local player moves
        // itself and reports its position to the server.
        moveTo(server.getX(), server.getY(), server.getZ(), server.getYRot(), server.getXRot());
        setShiftKeyDown(server.isShiftKeyDown());
        setCreative(server.isCreative());
    }

    /** Closes the menu here and on the server, as the close packet does. */
    @Override public void closeContainer() {
        server.closeContainer();
        super.closeContainer();
    }
}
