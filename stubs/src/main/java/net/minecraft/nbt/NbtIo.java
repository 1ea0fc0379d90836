// Stand-in for Minecraft's net.minecraft.nbt.NbtIo (the host): reads and writes the binary NBT format (big-endian, named root compound, optional gzip).
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private static final OpenOption[] SYNC_OUTPUT = {StandardOpenOption.SYNC, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE};

    private NbtIo() {}

    public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
        try (InputStream in = Files.newInputStream(path)) { return readCompressed(in, accounter); }
    }

    /** Reads a gzip stream holding one root compound; closes the stream. */
    public static CompoundTag readCompressed(InputStream stream, NbtAccounter accounter) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(stream)))) { return read(in, accounter); }
    }

    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        try (OutputStream out = new BufferedOutputStream(Files.newOutputStream(path, SYNC_OUTPUT))) { writeCompressed(tag, out); }
    }

    /** Writes the root compound gzip-compressed; finishes and closes the stream. */
    public static void writeCompressed(CompoundTag tag, OutputStream stream) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(stream)))) { write(tag, out); }
    }

    public static CompoundTag read(DataInput in) throws IOException { return read(in, NbtAccounter.unlimitedHeap()); }

    /** Reads exactly one named root tag (its name is ignored) and nothing after it; it must be a compound. */
    public static CompoundTag read(DataInput in, NbtAccounter accounter) throws IOException {
        accounter.accountBytes(1);
        byte type = in.readByte();
        if (type != Tag.TAG_END) {
            readString(in, accounter);
            if (readPayload(type, in, accounter) instanceof CompoundTag root) return root;
        }
        throw new IOException("Root tag must be a named compound tag");
    }

    public static void write(CompoundTag tag, DataOutput out) throws IOException { writeUnnamedTag(tag, out); }

    /** Writes the type byte, an empty name and the payload (only the type byte for an EndTag). */
    public static void writeUnnamedTag(Tag tag, DataOutput out) throws IOException {
        out.writeByte(tag.getId());
        if (tag.getId() != Tag.TAG_END) {
            out.writeUTF("");
            tag.write(out);
        }
    }

    private static String readString(DataInput in, NbtAccounter accounter) throws IOException {
        String s = in.readUTF();
        accounter.accountBytes(2L + StringTag.utfLength(s));
        return s;
    }

    private static int readLength(DataInput in, NbtAccounter accounter, int bytesPerItem) throws IOException {
        accounter.accountBytes(4);
        int n = in.readInt();
        if (n < 0) throw new IOException("Negative NBT length " + n);
        // Accounted before allocating, so a corrupt length fails on the quota instead of exhausting memory.
        accounter.accountBytes(bytesPerItem, n);
        return n;
    }

    static Tag readPayload(byte type, DataInput in, NbtAccounter accounter) throws IOException {
        switch (type) {
            case Tag.TAG_END: return EndTag.INSTANCE;
            case Tag.TAG_BYTE: accounter.accountBytes(1); return ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT: accounter.accountBytes(2); return ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT: accounter.accountBytes(4); return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG: accounter.accountBytes(8); return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT: accounter.accountBytes(4); return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE: accounter.accountBytes(8); return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING: return StringTag.valueOf(readString(in, accounter));
            case Tag.TAG_BYTE_ARRAY: {
                byte[] a = new byte[readLength(in, accounter, 1)];
                in.readFully(a);
                return new ByteArrayTag(a);
            }
            case Tag.TAG_INT_ARRAY: {
                int[] a = new int[readLength(in, accounter, 4)];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] a = new long[readLength(in, accounter, 8)];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                return new LongArrayTag(a);
            }
            case Tag.TAG_LIST: {
                accounter.pushDepth();
                accounter.accountBytes(1);
                byte elementType = in.readByte();
                int n = readLength(in, accounter, 0);
                if (n > 0 && elementType == Tag.TAG_END) throw new IOException("Missing type on ListTag");
                List<Tag> list = new ArrayList<>(Math.min(n, 1024));
                for (int i = 0; i < n; i++) list.add(readPayload(elementType, in, accounter));
                accounter.popDepth();
                return new ListTag(list, elementType);
            }
            case Tag.TAG_COMPOUND: {
                accounter.pushDepth();
                Map<String, Tag> map = new HashMap<>();
                while (true) {
                    accounter.accountBytes(1);
                    byte t = in.readByte();
                    if (t == Tag.TAG_END) break;
                    String key = readString(in, accounter);
                    map.put(key, readPayload(t, in, accounter));
                }
                accounter.popDepth();
                return new CompoundTag(map);
            }
            default: throw new IOException("Invalid tag id: " + type);
        }
    }
}
