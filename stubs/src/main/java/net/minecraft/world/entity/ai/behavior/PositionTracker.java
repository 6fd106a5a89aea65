// Stand-in for Minecraft's PositionTracker.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.world.phys.Vec3;

public interface PositionTracker {
    Vec3 currentPosition();
}
