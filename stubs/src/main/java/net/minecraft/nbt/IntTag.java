// Stand-in for Minecraft's net.minecraft.nbt.IntTag.
package net.minecraft.nbt;

public final class IntTag extends NumericTag {
    private final int data;

    private IntTag(int data) { this.data = data; }

    public static IntTag valueOf(int data) { return new IntTag(data); }

    @Override public byte getId() { return TAG_INT; }
    @Override public Integer getAsNumber() { return data; }
    @Override String suffix() { return ""; }
}
