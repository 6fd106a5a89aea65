// Stand-in for Mojang DFU's com.mojang.serialization.Codec: codecs to and from NBT.
package com.mojang.serialization;

import java.util.function.Function;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public interface Codec<A> {
    /** Encodes a value to an NBT tag. */
    Tag encode(A value);

    /** Decodes a tag; throws IllegalArgumentException on a wrong tag type or a missing required field. */
    A decode(Tag tag);

    default MapCodec<A> fieldOf(String name) { return new MapCodec<>(this, name, false, null); }

    /** Absent on decode -> default; equal to the default on encode -> omitted (as DFU 8 does). */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) { return new MapCodec<>(this, name, true, defaultValue); }

    static <A> Codec<A> of(Function<A, Tag> encoder, Function<Tag, A> decoder) {
        return new Codec<>() {
            @Override public Tag encode(A value) { return encoder.apply(value); }
            @Override public A decode(Tag tag) { return decoder.apply(tag); }
        };
    }

    /** A string tag; decoding fails when the resolver returns null. */
    static <A> Codec<A> stringResolver(Function<A, String> toString, Function<String, A> fromString) {
        return of(a -> StringTag.valueOf(toString.apply(a)), tag -> {
            // DFU returns an error DataResult here; this stub throws instead.
            if (!(tag instanceof StringTag s)) throw new IllegalArgumentException("Not a string: " + tag);
            A a = fromString.apply(s.getAsString());
            if (a == null) throw new IllegalArgumentException("Unknown element name: " + s.getAsString());
            return a;
        });
    }
}
