// Stand-in for Minecraft's net.minecraft.nbt.ByteTag.
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    private final byte data;

    private ByteTag(byte data) { this.data = data; }

    public static final ByteTag ZERO = new ByteTag((byte) 0), ONE = new ByteTag((byte) 1);

    public static ByteTag valueOf(boolean b) { return b ? ONE : ZERO; }

    @Override public byte getId() { return TAG_BYTE; }
    @Override public Byte getAsNumber() { return data; }
    @Override String suffix() { return "b"; }
}
