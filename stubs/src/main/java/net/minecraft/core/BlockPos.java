// Stand-in for Minecraft's net.minecraft.core.BlockPos.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import java.util.AbstractList;
import java.util.List;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);
    /** Encodes as an int array [x, y, z]; decodes an int array or a list of 3 numbers. */
    public static final Codec<BlockPos> CODEC = Codec.of(
            p -> new IntArrayTag(new int[]{p.getX(), p.getY(), p.getZ()}),
            tag -> {
                int[] a;
                if (tag instanceof IntArrayTag ia) a = ia.getAsIntArray();
                else if (tag instanceof ListTag l && l.stream().allMatch(t -> t instanceof NumericTag))
                    a = l.stream().mapToInt(t -> ((NumericTag) t).getAsInt()).toArray();
                else throw new IllegalArgumentException("Not an int array: " + tag);
                if (a.length != 3) throw new IllegalArgumentException("Input is not a list of 3 elements: " + tag);
                return new BlockPos(a[0], a[1], a[2]);
            });

    private static final int BITS_XZ = 26, BITS_Y = 12, X_OFFSET = 38, Z_OFFSET = 12;
    private static final long MASK_XZ = (1L << BITS_XZ) - 1, MASK_Y = (1L << BITS_Y) - 1;

    public BlockPos(int x, int y, int z) { super(x, y, z); }

    public static BlockPos of(long packed) {
        return new BlockPos((int) (packed >> X_OFFSET), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }
    public static long asLong(int x, int y, int z) {
        return (x & MASK_XZ) << X_OFFSET | (y & MASK_Y) | (z & MASK_XZ) << Z_OFFSET;
    }
    public long asLong() { return asLong(getX(), getY(), getZ()); }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z));
    }

    public static BlockPos min(BlockPos a, BlockPos b) {
        return new BlockPos(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()));
    }
    public static BlockPos max(BlockPos a, BlockPos b) {
        return new BlockPos(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()));
    }

    public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) {
        BlockPos lo = min(a, b), hi = max(a, b);
        return betweenClosed(lo.getX(), lo.getY(), lo.getZ(), hi.getX(), hi.getY(), hi.getZ());
    }

    /** x varies fastest, then y, then z (as in Minecraft); each element is a fresh position. */
    public static Iterable<BlockPos> betweenClosed(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        int w = maxX - minX + 1, h = maxY - minY + 1, d = maxZ - minZ + 1;
        int n = w <= 0 || h <= 0 || d <= 0 ? 0 : w * h * d;
        // Minecraft's iterable reuses one mutable position across steps, so callers there must
        // copy it with immutable() to keep it; here get(i) builds a new BlockPos each time, so a
        // kept element never changes.
        List<BlockPos> view = new AbstractList<>() {
            @Override public BlockPos get(int i) {
                if (i < 0 || i >= n) throw new IndexOutOfBoundsException(i);
                return new BlockPos(minX + i % w, minY + (i / w) % h, minZ + i / w / h);
            }
            @Override public int size() { return n; }
        };
        return view;
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(getX() + dx, getY() + dy, getZ() + dz);
    }
    public BlockPos relative(Direction d) { return relative(d, 1); }
    public BlockPos relative(Direction d, int n) {
        return offset(d.getStepX() * n, d.getStepY() * n, d.getStepZ() * n);
    }
    public BlockPos above() { return relative(Direction.UP); }
    public BlockPos below() { return relative(Direction.DOWN); }
    public BlockPos north() { return relative(Direction.NORTH); }
    public BlockPos east() { return relative(Direction.EAST); }
    public BlockPos immutable() { return this; }
    public Vec3 getCenter() { return Vec3.atCenterOf(this); }
}
