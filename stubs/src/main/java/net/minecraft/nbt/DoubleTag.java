// Stand-in for Minecraft's net.minecraft.nbt.DoubleTag (the host): an immutable 64-bit float tag (integer views floor).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class DoubleTag extends NumericTag {
    public static final DoubleTag ZERO = new DoubleTag(0.0);

    private final double data;

    private DoubleTag(double data) { this.data = data; }

    public static DoubleTag valueOf(double value) { return value == 0.0 && Double.doubleToLongBits(value) == 0L ? ZERO : new DoubleTag(value); }

    @Override public byte getId() { return TAG_DOUBLE; }
    @Override public void write(DataOutput out) throws IOException { out.writeDouble(data); }
    @Override public long getAsLong() { return (long) Math.floor(data); }
    @Override public int getAsInt() { return (int) Math.floor(data); }
    @Override public short getAsShort() { return (short) (getAsInt() & 0xFFFF); }
    @Override public byte getAsByte() { return (byte) (getAsInt() & 255); }
    @Override public double getAsDouble() { return data; }
    @Override public float getAsFloat() { return (float) data; }
    @Override public Number getAsNumber() { return data; }
    // Compared with == as the host does (so NaN differs from a distinct NaN tag, 0.0 equals -0.0).
    @Override public boolean equals(Object o) { return o == this || o instanceof DoubleTag t && t.data == data; }
    @Override public int hashCode() { return Double.hashCode(data); }
    @Override public String toString() { return data + "d"; }
}
