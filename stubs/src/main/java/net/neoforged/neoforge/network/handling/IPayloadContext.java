// Stand-in for NeoForge's IPayloadContext (the host): the receiving side's player and its game thread.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The server player who sent it on the server; the local player on the client. */
    Player player();

    /** Runs the task on the game thread; payloads are already handled there in the stand-in host, so it runs now. */
    default CompletableFuture<Void> enqueueWork(Runnable task) {
        task.run();
        return CompletableFuture.completedFuture(null);
    }
}
