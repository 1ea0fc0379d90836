// Stand-in for Minecraft's ClientLevel (the host): the world as the client sees it while connected.
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
