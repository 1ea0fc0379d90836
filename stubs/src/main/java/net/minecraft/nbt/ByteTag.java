// Stand-in for Minecraft's net.minecraft.nbt.ByteTag (the host): an immutable 8-bit integer tag (also booleans).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class ByteTag extends NumericTag {
    private static final ByteTag[] CACHE = new ByteTag[256];
    static { for (int i = 0; i < 256; i++) CACHE[i] = new ByteTag((byte) (i - 128)); }
    public static final ByteTag ZERO = valueOf((byte) 0);
    public static final ByteTag ONE = valueOf((byte) 1);

    private final byte data;

    private ByteTag(byte data) { this.data = data; }

    public static ByteTag valueOf(byte value) { return CACHE[value + 128]; }
    public static ByteTag valueOf(boolean value) { return value ? ONE : ZERO; }

    @Override public byte getId() { return TAG_BYTE; }
    @Override public void write(DataOutput out) throws IOException { out.writeByte(data); }
    @Override public long getAsLong() { return data; }
    @Override public int getAsInt() { return data; }
    @Override public short getAsShort() { return data; }
    @Override public byte getAsByte() { return data; }
    @Override public double getAsDouble() { return data; }
    @Override public float getAsFloat() { return data; }
    @Override public Number getAsNumber() { return data; }
    @Override public boolean equals(Object o) { return o == this || o instanceof ByteTag t && t.data == data; }
    @Override public int hashCode() { return data; }
    @Override public String toString() { return data + "b"; }
}
