// Stand-in for Minecraft's net.minecraft.nbt.ListTag.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of tags of one element type (set by the first element added). */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    public byte getElementType() { return type; }

    private void check(Tag t) {
        if (t.getId() == TAG_END) throw new UnsupportedOperationException("Can't add end tag to a list");
        if (type == TAG_END) type = t.getId();
        else if (type != t.getId())
            throw new UnsupportedOperationException("Trying to add tag of type " + t.getId() + " to list of " + type);
    }

    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    @Override public void add(int i, Tag t) { check(t); list.add(i, t); }
    @Override public Tag set(int i, Tag t) { check(t); return list.set(i, t); }
    /**
     * Removing the last element keeps the element type here, so a later add of another type still
     * throws; Minecraft resets the type once the list is empty.
     */
    @Override public Tag remove(int i) { return list.remove(i); }

    public CompoundTag getCompound(int i) {
        return i >= 0 && i < size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }
    public double getDouble(int i) {
        return i >= 0 && i < size() && list.get(i) instanceof DoubleTag d ? d.getAsDouble() : 0.0;
    }

    @Override public byte getId() { return TAG_LIST; }
    @Override public ListTag copy() {
        ListTag c = new ListTag();
        for (Tag t : list) c.add(t.copy());
        c.type = type;
        return c;
    }
    @Override public String toString() { return list.stream().map(Object::toString).collect(java.util.stream.Collectors.joining(",", "[", "]")); }
}
