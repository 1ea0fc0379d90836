// Stand-in for Minecraft's SectionPos (the host): 16-block section coordinates packed into a long.
package net.minecraft.core;

public final class SectionPos {
    private SectionPos() {}

    public static long asLong(int x, int y, int z) {
        return ((long) x & 0x3FFFFFL) << 42 | ((long) y & 0xFFFFFL) | ((long) z & 0x3FFFFFL) << 20;
    }
}
