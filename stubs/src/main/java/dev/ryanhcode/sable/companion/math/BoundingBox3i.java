// Stand-in for Sable's dev.ryanhcode.sable.companion.math.BoundingBox3i (no physics simulation).
package dev.ryanhcode.sable.companion.math;

/** Mutable integer box, inclusive on both ends. */
public class BoundingBox3i implements BoundingBox3ic {
    public int minX, minY, minZ, maxX, maxY, maxZ;

    public BoundingBox3i(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        set(minX, minY, minZ, maxX, maxY, maxZ);
    }

    public BoundingBox3i set(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.minX = minX; this.minY = minY; this.minZ = minZ;
        this.maxX = maxX; this.maxY = maxY; this.maxZ = maxZ;
        return this;
    }

    @Override public int minX() { return minX; }
    @Override public int minY() { return minY; }
    @Override public int minZ() { return minZ; }
    @Override public int maxX() { return maxX; }
    @Override public int maxY() { return maxY; }
    @Override public int maxZ() { return maxZ; }

    @Override
    public String toString() {
        return "BoundingBox3i[" + minX + "," + minY + "," + minZ + " -> " + maxX + "," + maxY + "," + maxZ + "]";
    }
}
