// Stand-in for Minecraft's KeyMapping (the host): a named key binding that is held down or not.
package net.minecraft.client;

public class KeyMapping {
    private boolean down;

    public KeyMapping(String name, int keyCode, String category) {}

    /**
     * Always false here: nothing sets it, and the constructor drops its arguments.
     */
    public boolean isDown() { return down; }
}
