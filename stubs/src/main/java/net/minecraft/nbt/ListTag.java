// Stand-in for Minecraft's net.minecraft.nbt.ListTag (the host): a list of tags that all share one element type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends java.util.AbstractList<Tag> implements Tag {
    private final List<Tag> list;
    private byte type;

    public ListTag() { this(new ArrayList<>(), TAG_END); }

    ListTag(List<Tag> list, byte type) { this.list = list; this.type = type; }

    /** The element type: fixed by the first element, back to TAG_END once the list is empty again. */
    public byte getElementType() { return type; }

    private boolean accepts(Tag tag) {
        if (tag.getId() == TAG_END) return false;
        if (type == TAG_END) { type = tag.getId(); return true; }
        return type == tag.getId();
    }

    private UnsupportedOperationException refused(Tag tag) {
        return new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of type " + type);
    }

    /** Returns false (adding nothing) for a tag of another type than the list's, as the host's addTag does. */
    public boolean addTag(int index, Tag tag) {
        if (!accepts(tag)) return false;
        list.add(index, tag);
        modCount++;
        return true;
    }

    public boolean setTag(int index, Tag tag) {
        if (!accepts(tag)) return false;
        list.set(index, tag);
        return true;
    }

    @Override public boolean add(Tag tag) { return addTag(list.size(), tag); }
    @Override public void add(int index, Tag tag) { if (!addTag(index, tag)) throw refused(tag); }

    @Override public Tag set(int index, Tag tag) {
        Tag old = list.get(index);
        if (!setTag(index, tag)) throw refused(tag);
        return old;
    }

    @Override public Tag remove(int index) {
        Tag old = list.remove(index);
        modCount++;
        if (list.isEmpty()) type = TAG_END;
        return old;
    }

    @Override public void clear() { list.clear(); modCount++; type = TAG_END; }
    @Override public Tag get(int index) { return list.get(index); }
    @Override public int size() { return list.size(); }

    private Tag at(int index, byte id) {
        if (index < 0 || index >= list.size()) return null;
        Tag tag = list.get(index);
        return tag.getId() == id ? tag : null;
    }

    // Typed getters return the host's defaults for an index out of range or an element of another type.
    public CompoundTag getCompound(int index) { return at(index, TAG_COMPOUND) instanceof CompoundTag t ? t : new CompoundTag(); }
    /** The text of a string element, the SNBT form of any other element, "" when out of range. */
    public String getString(int index) {
        if (index < 0 || index >= list.size()) return "";
        Tag tag = list.get(index);
        return tag.getId() == TAG_STRING ? tag.getAsString() : tag.toString();
    }

    @Override public byte getId() { return TAG_LIST; }

    @Override public ListTag copy() {
        List<Tag> copy = new ArrayList<>(list.size());
        for (Tag tag : list) copy.add(tag.copy());
        return new ListTag(copy, type);
    }

    @Override public void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? TAG_END : list.get(0).getId());
        out.writeInt(list.size());
        for (Tag tag : list) tag.write(out);
    }

    @Override public boolean equals(Object o) { return o == this || o instanceof ListTag t && list.equals(t.list); }
    @Override public int hashCode() { return list.hashCode(); }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) sb.append(i == 0 ? "" : ",").append(list.get(i));
        return sb.append(']').toString();
    }
}
