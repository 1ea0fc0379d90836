// Stand-in for Minecraft's MenuType (the host): a kind of container menu.
package net.minecraft.world.inventory;

public class MenuType<T> {
}
