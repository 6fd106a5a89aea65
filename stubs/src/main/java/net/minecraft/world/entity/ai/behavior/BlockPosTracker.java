// Stand-in for Minecraft's BlockPosTracker (stubs/ host).
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class BlockPosTracker implements PositionTracker {
    private final BlockPos pos;
    private final Vec3 centre;

    public BlockPosTracker(BlockPos pos) {
        this.pos = pos.immutable();
        this.centre = Vec3.atCenterOf(pos);
    }

    public BlockPosTracker(Vec3 centre) {
        this.pos = BlockPos.containing(centre.x, centre.y, centre.z);
        this.centre = centre;
    }

    @Override
    public Vec3 currentPosition() {
        return centre;
    }

    @Override
    public BlockPos currentBlockPosition() {
        return pos;
    }
}
