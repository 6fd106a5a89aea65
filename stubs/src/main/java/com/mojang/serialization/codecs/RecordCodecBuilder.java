// Stand-in for Mojang DFU's com.mojang.serialization.codecs.RecordCodecBuilder.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import java.util.function.BiConsumer;
import java.util.function.Function;
import net.minecraft.nbt.CompoundTag;

/** A part of a record codec: writes fields of an O into a compound and reads an F back from it. */
public final class RecordCodecBuilder<O, F> {
    private final BiConsumer<CompoundTag, O> encoder;
    private final Function<CompoundTag, F> decoder;

    private RecordCodecBuilder(BiConsumer<CompoundTag, O> encoder, Function<CompoundTag, F> decoder) {
        this.encoder = encoder; this.decoder = decoder;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(BiConsumer<CompoundTag, O> encoder, Function<CompoundTag, F> decoder) {
        return new RecordCodecBuilder<>(encoder, decoder);
    }

    /** Record codecs encode to a CompoundTag. */
    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> b = builder.apply(new Instance<>());
        return Codec.of(o -> {
            CompoundTag tag = new CompoundTag();
            b.encoder.accept(tag, o);
            return tag;
        }, tag -> {
            // Throws on a non-compound tag, whereas DFU returns an error DataResult.
            if (!(tag instanceof CompoundTag c)) throw new IllegalArgumentException("Not a map: " + tag);
            return b.decoder.apply(c);
        });
    }

    @SafeVarargs
    private static <O> RecordCodecBuilder<O, O> build(Function<Object[], O> ctor, RecordCodecBuilder<O, ?>... fields) {
        return of((tag, o) -> {
            for (RecordCodecBuilder<O, ?> f : fields) f.encoder.accept(tag, o);
        }, tag -> {
            Object[] v = new Object[fields.length];
            for (int i = 0; i < v.length; i++) v[i] = fields[i].decoder.apply(tag);
            return ctor.apply(v);
        });
    }

    public interface Function3<A, B, C, R> { R apply(A a, B b, C c); }
    public interface Function4<A, B, C, D, R> { R apply(A a, B b, C c, D d); }
    public interface Function5<A, B, C, D, E, R> { R apply(A a, B b, C c, D d, E e); }

    /** group(...) takes 3..5 fields; the product's apply takes the constructor. */
    @SuppressWarnings("unchecked")
    public static final class Instance<O> {
        private Instance() {}

        /**
         * Only three to five fields are offered here, whereas DFU's Instance.group takes one to
         * sixteen.
         */
        public <A, B, C> P3<O, A, B, C> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b,
                RecordCodecBuilder<O, C> c) {
            return fn -> build(v -> fn.apply((A) v[0], (B) v[1], (C) v[2]), a, b, c);
        }
        public <A, B, C, D> P4<O, A, B, C, D> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b,
                RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d) {
            return fn -> build(v -> fn.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3]), a, b, c, d);
        }
        public <A, B, C, D, E> P5<O, A, B, C, D, E> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b,
                RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e) {
            return fn -> build(v -> fn.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4]), a, b, c, d, e);
        }
    }

    public interface P3<O, A, B, C> {
        RecordCodecBuilder<O, O> bind(Function3<A, B, C, O> fn);
        default RecordCodecBuilder<O, O> apply(Instance<O> i, Function3<A, B, C, O> fn) { return bind(fn); }
    }
    public interface P4<O, A, B, C, D> {
        RecordCodecBuilder<O, O> bind(Function4<A, B, C, D, O> fn);
        default RecordCodecBuilder<O, O> apply(Instance<O> i, Function4<A, B, C, D, O> fn) { return bind(fn); }
    }
    public interface P5<O, A, B, C, D, E> {
        RecordCodecBuilder<O, O> bind(Function5<A, B, C, D, E, O> fn);
        default RecordCodecBuilder<O, O> apply(Instance<O> i, Function5<A, B, C, D, E, O> fn) { return bind(fn); }
    }
}
