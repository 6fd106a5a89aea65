// Stand-in for Sable's dev.ryanhcode.sable.api.physics.mass.MassTracker (no physics simulation).
package dev.ryanhcode.sable.api.physics.mass;

import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import net.minecraft.core.BlockPos;

/** Mass of a sub-level: one unit per non-air block currently in its plot. */
public class MassTracker {
    private final ServerSubLevel subLevel;

    public MassTracker(ServerSubLevel subLevel) {
        this.subLevel = subLevel;
    }

    public double getMass() {
        BoundingBox3ic b = subLevel.getPlot().getBoundingBox();
        if (subLevel.isRemoved() || b.volume() <= 0) return 0;
        int n = 0;
        for (BlockPos p : BlockPos.betweenClosed(b.minX(), b.minY(), b.minZ(), b.maxX(), b.maxY(), b.maxZ())) {
            if (!subLevel.getLevel().getBlockState(p).isAir()) n++;
        }
        return n;
    }

    public boolean isInvalid() {
        return false;
    }
}
