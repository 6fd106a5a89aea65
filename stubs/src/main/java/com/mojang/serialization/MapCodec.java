// Stand-in for Mojang DFU's com.mojang.serialization.MapCodec: one named field of a compound.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Objects;
import java.util.function.Function;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

public final class MapCodec<A> {
    private final Codec<A> codec;
    private final String name;
    private final boolean optional;
    private final A defaultValue;

    MapCodec(Codec<A> codec, String name, boolean optional, A defaultValue) {
        this.codec = codec; this.name = name; this.optional = optional; this.defaultValue = defaultValue;
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of((tag, o) -> encodeInto(tag, getter.apply(o)), this::decodeFrom);
    }

    public void encodeInto(CompoundTag tag, A value) {
        if (optional && (value == null || Objects.equals(value, defaultValue))) return;
        if (value == null) throw new IllegalStateException("Null value for required field " + name);
        tag.put(name, codec.encode(value));
    }

    public A decodeFrom(CompoundTag tag) {
        Tag t = tag.get(name);
        if (t == null) {
            if (optional) return defaultValue;
            // Throws here, whereas DFU reports a missing required key as an error DataResult.
            throw new IllegalArgumentException("No key " + name + " in " + tag);
        }
        return codec.decode(t);
    }
}
