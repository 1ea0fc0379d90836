// Stand-in for NeoForge's PacketDistributor (the host): sends payloads between the local client and its integrated server.
// Each payload is written through its registered StreamCodec when sent and read back on the other side, where its handler
// runs as the receiver's next tick begins (standin.Launcher.tick delivers them).
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.List;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    /** A payload on its way: the server player it comes from or goes to, and its bytes. */
    private record Pending(PayloadRegistrar.Registration<?> registration, ServerPlayer player, RegistryFriendlyByteBuf data) {}

    private static final List<Pending> PENDING = new ArrayList<>();

    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ServerPlayer sender = localServerPlayer();
        if (sender == null) throw new IllegalStateException("Not connected to a server");
        send(true, sender, payload);
        for (CustomPacketPayload more : payloads) send(true, sender, more);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(false, player, payload);
        for (CustomPacketPayload more : payloads) send(false, player, more);
    }

    @SuppressWarnings("unchecked")
    private static void send(boolean toServer, ServerPlayer player, CustomPacketPayload payload) {
        var registration = PayloadRegistrar.registration(payload.type().id());
        if (registration == null || registration.toServer() != toServer)
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to go to the " + (toServer ? "server" : "client"));
        RegistryFriendlyByteBuf data = new RegistryFriendlyByteBuf(Unpooled.buffer());
        ((StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) registration.codec()).encode(data, payload);
        synchronized (PENDING) {
            PENDING.add(new Pending(registration, player, data));
        }
    }

    /**
     * Stand-in host: hands the payloads that go to the server (or to the client) to their handlers, in the order sent.
     * Payloads for a player without a client here (or one that has left) are dropped, as a closed connection drops them.
     */
    @SuppressWarnings("unchecked")
    public static void deliver(boolean toServer) {
        List<Pending> due = new ArrayList<>();
        synchronized (PENDING) {
            PENDING.removeIf(pending -> pending.registration().toServer() == toServer && due.add(pending));
        }
        for (Pending pending : due) {
            // Only the local client's player can receive a client-bound payload here, whereas
            // NeoForge sends it over that player's own connection wherever they play from.
            Player receiver = toServer ? pending.player() : (pending.player() == localServerPlayer() ? Minecraft.getInstance().player : null);
            if (receiver == null || toServer && !pending.player().getServer().getPlayerList().getPlayers().contains(pending.player())) continue;
            CustomPacketPayload payload = pending.registration().codec().decode(pending.data());
            ((IPayloadHandler<CustomPacketPayload>) pending.registration().handler()).handle(payload, () -> receiver);
        }
    }

    /** The integrated server's player for the local client's player, or null when the client is in no world. */
    private static ServerPlayer localServerPlayer() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.player == null || minecraft.getSingleplayerServer() == null) return null;
        for (ServerPlayer player : minecraft.getSingleplayerServer().getPlayerList().getPlayers())
            if (player.getUUID().equals(minecraft.player.getUUID())) return player;
        return null;
    }
}
