/*
 * Keeps a maid following her owner while she has no pending carry order, is not sitting and is not
 * in home mode. tick uses hysteresis: she starts walking once farther than the stop distance plus
 * HYSTERESIS and goes to standby, with navigation stopped and looking at the owner, once within
 * the stop distance. The stop distance grows by the Sable carry radius. When she is far away or
 * stuck and that radius is zero, she teleports to a free spot near the owner, limited by a
 * cooldown. following, the last-position sample, stuckTicks and teleportCooldown are per-instance
 * state reset in start.
 */
package com.bradazo.tlmcarryon.entity.ai.task;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.google.common.collect.ImmutableMap;
import com.bradazo.tlmcarryon.compat.SableCompat;
import com.bradazo.tlmcarryon.entity.carry.SableCarryManager;
import com.bradazo.tlmcarryon.entity.data.CarryCommand;
import com.bradazo.tlmcarryon.init.InitCarryonTaskData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BehaviorUtils;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.behavior.PositionTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class MaidCarryFollowTask extends Behavior<EntityMaid> {

    private final float speedModifier;
    private final int stopDistance;
    private boolean following = false;

    /**
     * In blocks, compared with distanceTo rather than a squared distance.
     */
    private static final double TELEPORT_DISTANCE = 12.0;
    /**
     * Ticks set after a successful teleport; a failed search sets 40 instead.
     */
    private static final int TELEPORT_COOLDOWN = 100;
    /**
     * With stopDistance 2 and no carry radius, following starts beyond 5 blocks and standby begins
     * at 2 or less, so she doesn't flip between states at one boundary.
     */
    private static final double HYSTERESIS = 3.0;
    /**
     * Beyond this distance speed becomes speedModifier * 1.6 capped at 1.15, e.g. 0.6 gives 0.96
     * and 0.8 is capped at 1.15.
     */
    private static final double SPRINT_DISTANCE = 8.0;
    /**
     * A stuck teleport needs more than this many counted ticks while following and more than 6
     * blocks away.
     */
    private static final int STUCK_TICKS_LIMIT = 60;

    /**
     * NaN means no position sample yet; trackStuck seeds the sample instead of comparing against
     * it.
     */
    private double lastX = Double.NaN;
    private double lastY = Double.NaN;
    private double lastZ = Double.NaN;
    private int stuckTicks = 0;
    private int teleportCooldown = 0;

    public MaidCarryFollowTask(float speedModifier, int stopDistance) {
        super(ImmutableMap.of(MemoryModuleType.WALK_TARGET, MemoryStatus.REGISTERED), Integer.MAX_VALUE);
        this.speedModifier = speedModifier;
        this.stopDistance = stopDistance;
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, EntityMaid maid) {
        // The Sable session is ensured on every start check when Sable is present, even if the
        // task then doesn't start.
        if (SableCompat.available()) {
            SableCarryManager.ensureSession(maid);
        }

        if (maid.isOrderedToSit()) {
            return false;
        }

        if (maid.isHomeModeEnable()) {
            return false;
        }

        if (hasPendingCommand(maid)) {
            return false;
        }

        return isValidOwner(maid.getOwner(), maid);
    }

    @Override
    protected boolean canStillUse(ServerLevel level, EntityMaid maid, long gameTime) {
        if (maid.isOrderedToSit() || maid.isHomeModeEnable() || hasPendingCommand(maid)) {
            return false;
        }
        return isValidOwner(maid.getOwner(), maid);
    }

    @Override
    protected void start(ServerLevel level, EntityMaid maid, long gameTime) {
        following = false;
        resetStuckTracking(maid);
        teleportCooldown = 0;
    }

    @Override
    protected void stop(ServerLevel level, EntityMaid maid, long gameTime) {
        hardStop(maid);
    }

    @Override
    protected void tick(ServerLevel level, EntityMaid maid, long gameTime) {
        LivingEntity owner = maid.getOwner();
        if (owner == null) {
            return;
        }

        if (teleportCooldown > 0) {
            teleportCooldown--;
        }

        double distance = maid.distanceTo(owner);

        // A nonzero carry radius pushes the stop distance out by that radius and turns off both
        // teleport triggers.
        int carryRadius = SableCompat.available() ? SableCarryManager.getCarryRadius(maid) : 0;
        int effectiveStopDistance = stopDistance + carryRadius;

        boolean needTeleport = distance > TELEPORT_DISTANCE && carryRadius == 0;
        boolean stuckFar = following
                && stuckTicks > STUCK_TICKS_LIMIT
                && distance > 6.0
                && carryRadius == 0;

        // If no free spot is found, the normal follow logic below still runs this tick.
        if (teleportCooldown <= 0 && (needTeleport || stuckFar)) {
            if (tryTeleportToOwner(maid, owner)) {
                enterStandby(maid, owner);
                return;
            }
        }

        if (following) {
            if (distance <= effectiveStopDistance) {
                enterStandby(maid, owner);
            } else {
                // The walk target is replaced only when it isn't already the owner with this
                // close-enough distance, so an existing path isn't rebuilt each tick.
                if (!ownerIsWalkTarget(maid, owner, effectiveStopDistance)) {
                    BehaviorUtils.setWalkAndLookTargetMemories(
                            maid, owner, walkSpeed(distance), effectiveStopDistance);
                }
                trackStuck(maid, distance);
            }
        } else {
            if (distance > effectiveStopDistance + HYSTERESIS) {
                following = true;
                BehaviorUtils.setWalkAndLookTargetMemories(
                        maid, owner, walkSpeed(distance), effectiveStopDistance);
                resetStuckTracking(maid);
            }
        }
    }

    private void enterStandby(EntityMaid maid, LivingEntity owner) {
        following = false;
        hardStop(maid);
        ensureLookAtOwner(maid, owner);
        resetStuckTracking(maid);
    }

    private static void hardStop(EntityMaid maid) {
        maid.getNavigation().stop();
        maid.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
    }

    private float walkSpeed(double distance) {
        return distance > SPRINT_DISTANCE ? Math.min(speedModifier * 1.6f, 1.15f) : speedModifier;
    }

    /**
     * moved is squared, so under 0.01 means less than 0.1 blocks since the last tick; ticks only
     * count while more than 5 blocks from the owner, and any real movement resets the count.
     */
    private void trackStuck(EntityMaid maid, double distance) {
        if (Double.isNaN(lastX)) {
            resetStuckTracking(maid);
            return;
        }
        double moved = maid.distanceToSqr(lastX, lastY, lastZ);
        if (moved < 0.01 && distance > 5.0) {
            stuckTicks++;
        } else {
            stuckTicks = 0;
        }
        lastX = maid.getX();
        lastY = maid.getY();
        lastZ = maid.getZ();
    }

    private void resetStuckTracking(EntityMaid maid) {
        lastX = maid.getX();
        lastY = maid.getY();
        lastZ = maid.getZ();
        stuckTicks = 0;
    }

    /**
     * Tries up to 12 random points 1.5 to 4 blocks from the owner, and for each tries feet heights
     * from the owner's Y down to 3 below. A spot needs a block below the maid can stand on and
     * room for her bounding box with no collision or liquid. Passengers and leashed maids never
     * teleport.
     */
    private boolean tryTeleportToOwner(EntityMaid maid, LivingEntity owner) {
        if (maid.isPassenger() || maid.isLeashed()) {
            return false;
        }
        Level level = maid.level();
        RandomSource random = maid.getRandom();

        for (int attempt = 0; attempt < 12; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            double r = 1.5 + random.nextDouble() * 2.5;
            double tx = owner.getX() + Math.cos(angle) * r;
            double tz = owner.getZ() + Math.sin(angle) * r;
            int baseY = owner.blockPosition().getY();

            for (int dy = 0; dy >= -3; dy--) {
                BlockPos feet = BlockPos.containing(tx, baseY + dy, tz);
                BlockPos below = feet.below();
                if (!level.getBlockState(below).entityCanStandOn(level, below, maid)) {
                    continue;
                }
                AABB box = maid.getDimensions(maid.getPose()).makeBoundingBox(Vec3.atBottomCenterOf(feet));
                if (!level.noCollision(maid, box) || level.containsAnyLiquid(box)) {
                    continue;
                }
                maid.teleportTo(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5);
                teleportCooldown = TELEPORT_COOLDOWN;
                resetStuckTracking(maid);
                if (level instanceof ServerLevel sl) {
                    sl.sendParticles(ParticleTypes.PORTAL,
                            maid.getX(), maid.getY() + maid.getBbHeight() * 0.5, maid.getZ(),
                            12, 0.3, 0.5, 0.3, 0.05);
                }
                return true;
            }
        }
        // After 12 failed points she waits 40 ticks before searching again, so the search doesn't
        // repeat every tick.
        teleportCooldown = 40;
        return false;
    }

    private static boolean hasPendingCommand(EntityMaid maid) {
        CarryCommand cmd = maid.getData(InitCarryonTaskData.COMMAND);
        return cmd != null && !cmd.isEmpty();
    }

    /**
     * The look target is replaced only if it isn't already tracking this owner.
     */
    private static void ensureLookAtOwner(EntityMaid maid, LivingEntity owner) {
        PositionTracker current = maid.getBrain().getMemory(MemoryModuleType.LOOK_TARGET).orElse(null);
        if (current instanceof EntityTracker tracker && tracker.getEntity().equals(owner)) {
            return;
        }
        maid.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new EntityTracker(owner, true));
    }

    /**
     * Comparing level objects requires the owner to be in the same dimension.
     */
    private static boolean isValidOwner(LivingEntity owner, EntityMaid maid) {
        return owner != null
                && !owner.isSpectator()
                && !owner.isDeadOrDying()
                && maid.level() == owner.level();
    }

    /**
     * True only when the current walk target tracks this owner with exactly this close-enough
     * distance; no walk target gives false.
     */
    private static boolean ownerIsWalkTarget(EntityMaid maid, LivingEntity owner, int stopDistance) {
        return maid.getBrain().getMemory(MemoryModuleType.WALK_TARGET)
                .map(target -> {
                    PositionTracker tracker = target.getTarget();
                    if (tracker instanceof EntityTracker entityTracker) {
                        return entityTracker.getEntity().equals(owner) && target.getCloseEnoughDist() == stopDistance;
                    }
                    return false;
                })
                .orElse(false);
    }
}
