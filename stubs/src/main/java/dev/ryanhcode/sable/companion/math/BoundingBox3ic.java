// Stand-in for Sable's dev.ryanhcode.sable.companion.math.BoundingBox3ic (no physics simulation).
package dev.ryanhcode.sable.companion.math;

/** Read-only integer box, inclusive on both ends; empty when a max is below its min. */
public interface BoundingBox3ic {
    int minX();
    int minY();
    int minZ();
    int maxX();
    int maxY();
    int maxZ();

    default long volume() {
        long dx = (long) maxX() - minX() + 1, dy = (long) maxY() - minY() + 1, dz = (long) maxZ() - minZ() + 1;
        return dx <= 0 || dy <= 0 || dz <= 0 ? 0 : dx * dy * dz;
    }

    default boolean contains(int x, int y, int z) {
        return x >= minX() && x <= maxX() && y >= minY() && y <= maxY() && z >= minZ() && z <= maxZ();
    }
}
