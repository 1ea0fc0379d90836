// Stand-in for Minecraft's net.minecraft.nbt.FloatTag (the host): an immutable 32-bit float tag (integer views floor).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class FloatTag extends NumericTag {
    public static final FloatTag ZERO = new FloatTag(0.0F);

    private final float data;

    private FloatTag(float data) { this.data = data; }

    public static FloatTag valueOf(float value) { return value == 0.0F && Float.floatToIntBits(value) == 0 ? ZERO : new FloatTag(value); }

    @Override public byte getId() { return TAG_FLOAT; }
    @Override public void write(DataOutput out) throws IOException { out.writeFloat(data); }
    @Override public long getAsLong() { return (long) data; }
    @Override public int getAsInt() { return (int) Math.floor(data); }
    @Override public short getAsShort() { return (short) (getAsInt() & 0xFFFF); }
    @Override public byte getAsByte() { return (byte) (getAsInt() & 255); }
    @Override public double getAsDouble() { return data; }
    @Override public float getAsFloat() { return data; }
    @Override public Number getAsNumber() { return data; }
    // Compared with == as the host does (so NaN differs from a distinct NaN tag, 0.0 equals -0.0).
    @Override public boolean equals(Object o) { return o == this || o instanceof FloatTag t && t.data == data; }
    @Override public int hashCode() { return Float.floatToIntBits(data); }
    @Override public String toString() { return data + "f"; }
}
