// Stand-in for Minecraft's Options (the host): the client's use key and the hidden-GUI toggle (F1).
package net.minecraft.client;

public class Options {
    public final KeyMapping keyUse = new KeyMapping("key.use", 1, "key.categories.gameplay");
    public boolean hideGui;
}
