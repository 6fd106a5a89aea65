// Stand-in for Minecraft's BlockPosTracker.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class BlockPosTracker implements PositionTracker {
    private final Vec3 centre;

    public BlockPosTracker(BlockPos pos) {
        this.centre = Vec3.atCenterOf(pos);
    }

    public BlockPosTracker(Vec3 centre) {
        this.centre = centre;
    }

    @Override
    public Vec3 currentPosition() {
        return centre;
    }
}
