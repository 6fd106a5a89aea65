// Stand-in for Sable's dev.ryanhcode.sable.Sable (no physics simulation).
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class Sable {
    public static final Helper HELPER = new Helper();

    private Sable() {}

    public static final class Helper {
        /** The live sub-level whose plot box holds pos (plot coordinates), or null. */
        @Nullable
        public SubLevel getContaining(Level level, BlockPos pos) {
            ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
            if (container == null) return null;
            for (ServerSubLevel sub : container.getAllSubLevels()) {
                if (!sub.isRemoved() && sub.getPlot().getBoundingBox().contains(pos.getX(), pos.getY(), pos.getZ())) {
                    return sub;
                }
            }
            return null;
        }
    }
}
