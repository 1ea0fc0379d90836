// Stand-in for Minecraft's RegistryFriendlyByteBuf (the host): the buffer play payloads are written to.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    /**
     * Takes no RegistryAccess, unlike Minecraft's constructor.
     */
    public RegistryFriendlyByteBuf(ByteBuf source) { super(source); }
}
