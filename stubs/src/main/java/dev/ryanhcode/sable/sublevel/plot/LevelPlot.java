// Stand-in for Sable's dev.ryanhcode.sable.sublevel.plot.LevelPlot (no physics simulation).
package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import net.minecraft.core.BlockPos;

/** A region of the parent level, far from the world, that holds a sub-level's blocks. */
public class LevelPlot {
    private final BlockPos centerBlock;
    /** Box of the blocks (plot coordinates); empty at first. */
    private final BoundingBox3i bounds;

    public LevelPlot(BlockPos centerBlock) {
        this.centerBlock = centerBlock.immutable();
        this.bounds = new BoundingBox3i(0, 0, 0, -1, -1, -1);
    }

    public BlockPos getCenterBlock() { return centerBlock; }

    public BoundingBox3ic getBoundingBox() { return bounds; }

    public void setBoundingBox(BoundingBox3ic box) {
        bounds.set(box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ());
    }
}
