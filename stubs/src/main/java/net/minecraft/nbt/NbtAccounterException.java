// Stand-in for Minecraft's net.minecraft.nbt.NbtAccounterException (the host): thrown when NBT being read is too big or too deep.
package net.minecraft.nbt;

public class NbtAccounterException extends RuntimeException {
    public NbtAccounterException(String message) { super(message); }
}
