// Stand-in for Sable's dev.ryanhcode.sable.sublevel.SubLevel (no physics simulation).
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import java.util.UUID;
import net.minecraft.world.level.Level;

/** Blocks moved out of the world into a plot of the same level, shown in the world through a pose. */
public abstract class SubLevel {
    private final Level level;
    private final UUID uniqueId;
    private final Pose3d pose = new Pose3d();
    private boolean removed;

    protected SubLevel(Level level, UUID uniqueId) {
        this.level = level;
        this.uniqueId = uniqueId;
    }

    public Level getLevel() { return level; }

    public UUID getUniqueId() { return uniqueId; }

    public Pose3d logicalPose() { return pose; }

    public abstract LevelPlot getPlot();

    public boolean isRemoved() { return removed; }

    public void markRemoved() { removed = true; }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + uniqueId + (removed ? ", removed" : "") + "]";
    }
}
