// Stand-in for Minecraft's net.minecraft.nbt.NumericTag.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number getAsNumber();

    /**
     * These conversions truncate toward zero, so -1.5 gives -1, while Minecraft's DoubleTag and
     * FloatTag floor the value to -2.
     */
    public int getAsInt() { return getAsNumber().intValue(); }
    public long getAsLong() { return getAsNumber().longValue(); }
    public float getAsFloat() { return getAsNumber().floatValue(); }
    public double getAsDouble() { return getAsNumber().doubleValue(); }
    public byte getAsByte() { return getAsNumber().byteValue(); }

    @Override public Tag copy() { return this; } // immutable
    @Override public boolean equals(Object o) {
        return this == o || o != null && o.getClass() == getClass() && ((NumericTag) o).getAsNumber().equals(getAsNumber());
    }
    @Override public int hashCode() { return getAsNumber().hashCode(); }
    /** SNBT-style: 1b, 2, 3L, 4.0f, 5.0d. */
    @Override public String toString() { return getAsNumber() + suffix(); }
    abstract String suffix();
}
