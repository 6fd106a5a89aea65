// Stand-in for Minecraft's net.minecraft.util.Unit.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import net.minecraft.nbt.CompoundTag;

public enum Unit {
    INSTANCE;

    /** Encodes as an empty compound (DFU's unit codec); decodes anything to INSTANCE. */
    public static final Codec<Unit> CODEC = Codec.of(u -> new CompoundTag(), tag -> INSTANCE);
}
