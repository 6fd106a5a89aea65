// Stand-in for Minecraft's BehaviorUtils.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;

public final class BehaviorUtils {
    public static void setWalkAndLookTargetMemories(LivingEntity entity, Entity target, float speed, int distance) {
        setWalkAndLookTargetMemories(entity, new EntityTracker(target, true), speed, distance);
    }

    public static void setWalkAndLookTargetMemories(LivingEntity entity, BlockPos pos, float speed, int distance) {
        setWalkAndLookTargetMemories(entity, new BlockPosTracker(pos), speed, distance);
    }

    public static void setWalkAndLookTargetMemories(LivingEntity entity, PositionTracker target, float speed, int distance) {
        entity.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(target, speed, distance));
        entity.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, target);
    }

    private BehaviorUtils() {
    }
}
