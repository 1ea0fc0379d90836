// Stand-in for Minecraft's Item (the host): a kind of item.
package net.minecraft.world.item;

public class Item {
}
