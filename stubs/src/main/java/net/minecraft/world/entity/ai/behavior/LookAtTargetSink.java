// Stand-in for Minecraft's LookAtTargetSink: while LOOK_TARGET is present the mob looks at it (her walk turns her)
// for minDuration to maxDuration ticks; then the look target is erased.
package net.minecraft.world.entity.ai.behavior;

import com.google.common.collect.ImmutableMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

public class LookAtTargetSink extends Behavior<Mob> {
    private final int minDuration;
    private final int maxDuration;
    private long endTimestamp;

    public LookAtTargetSink(int minDuration, int maxDuration) {
        super(ImmutableMap.of(MemoryModuleType.LOOK_TARGET, MemoryStatus.VALUE_PRESENT));
        this.minDuration = minDuration;
        this.maxDuration = maxDuration;
    }

    @Override
    protected void start(ServerLevel level, Mob mob, long gameTime) {
        endTimestamp = gameTime + minDuration + mob.getRandom().nextInt(maxDuration + 1 - minDuration);
    }

    @Override
    protected boolean canStillUse(ServerLevel level, Mob mob, long gameTime) {
        return gameTime <= endTimestamp && mob.getBrain().hasMemoryValue(MemoryModuleType.LOOK_TARGET);
    }

    @Override
    protected void stop(ServerLevel level, Mob mob, long gameTime) {
        mob.getBrain().eraseMemory(MemoryModuleType.LOOK_TARGET);
    }
}
