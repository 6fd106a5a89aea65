/*
 * Walks a maid through one carry order held in her COMMAND data and finishes it: picking up a
 * block, an entity, a physics sub-level or a structure selection, or setting down a carried
 * structure. checkExtraStartConditions checks the order before the behavior starts; when it cannot
 * run, the owner gets a message and the order is cleared. tick then dispatches on the command type
 * each tick, setting walk and look memories until the maid is in range, then acts. The pick-up and
 * place paths end through clearCommand, which resets the data to EMPTY, and canStillUse then stops
 * the behavior. elapsedTicks is reset in start and caps each run at TIMEOUT ticks.
 */
package com.bradazo.tlmcarryon.entity.ai.task;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.google.common.collect.ImmutableMap;
import com.bradazo.tlmcarryon.TouhouLittleMaidCarryon;
import com.bradazo.tlmcarryon.compat.GlueCompat;
import com.bradazo.tlmcarryon.compat.SableCompat;
import com.bradazo.tlmcarryon.entity.carry.CarryHelper;
import com.bradazo.tlmcarryon.entity.carry.SableCarryManager;
import com.bradazo.tlmcarryon.entity.data.CarryCommand;
import com.bradazo.tlmcarryon.entity.data.CarryType;
import com.bradazo.tlmcarryon.entity.data.StructureSelection;
import com.bradazo.tlmcarryon.init.InitCarryonTaskData;
import com.bradazo.tlmcarryon.item.CommandBatonItem;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BehaviorUtils;
import net.minecraft.world.entity.ai.behavior.BlockPosTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.phys.Vec3;

public class MaidCarryCommandTask extends Behavior<EntityMaid> {

    /**
     * Squared distance from a block centre, so 6.25 means 2.5 blocks; also used for the physics
     * anchor and for structure placement.
     */
    private static final double BLOCK_PICKUP_DIST_SQ = 6.25;
    /**
     * Squared, so the maid must be within 2 blocks of the entity.
     */
    private static final double ENTITY_PICKUP_DIST_SQ = 4.0;
    /**
     * Compared with elapsedTicks; the order is dropped once more than 600 ticks have passed in one
     * run.
     */
    private static final int TIMEOUT = 600;

    private final float speedModifier;

    /**
     * Counts ticks since start; it also spaces out glue scans in tickBlock.
     */
    private int elapsedTicks = 0;

    public MaidCarryCommandTask(float speedModifier) {
        // No required memories and an unbounded duration, so only canStillUse and TIMEOUT end a
        // run.
        super(ImmutableMap.of(), Integer.MAX_VALUE);
        this.speedModifier = speedModifier;
    }

    /**
     * Every rejection except the already-carrying case also messages the owner; every rejection
     * clears the order, so it is not retried each tick.
     */
    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, EntityMaid maid) {
        CarryCommand cmd = maid.getData(InitCarryonTaskData.COMMAND);
        if (cmd == null || cmd.isEmpty()) return false;

        // Place orders are checked before the Sable check, so they only need the maid to be
        // carrying something.
        if (isPlaceCommand(cmd)) {
            boolean carrying = CarryHelper.isCarrying(maid);
            if (!carrying) {
                notifyOwner(maid, "message.touhoulittlemaidcarryon.baton.not_carrying");
                clearCommand(maid);
            }
            return carrying;
        }

        // Every type except NONE and ENTITY needs Sable support.
        if (!SableCompat.available() && cmd.type() != CarryType.NONE && cmd.type() != CarryType.ENTITY) {
            notifyOwner(maid, "message.touhoulittlemaidcarryon.baton.sable_missing");
            clearCommand(maid);
            return false;
        }
        // A maid that is already carrying can't take a pick-up order; it is dropped without a
        // message.
        if (CarryHelper.isCarrying(maid)) {
            clearCommand(maid);
            return false;
        }
        boolean ok = resolveTarget(level, maid, cmd) != null;
        if (!ok) {
            notifyOwner(maid, "message.touhoulittlemaidcarryon.baton.not_carryable");
            clearCommand(maid);
        }
        // In home mode the target must lie within the restriction; an entity that isn't loaded
        // yields null and skips this check.
        if (ok && maid.isHomeModeEnable()) {
            BlockPos targetPos = switch (cmd.type()) {
                case BLOCK, STRUCTURE, PHYSICS -> cmd.blockPos();
                case ENTITY -> {
                    var target = level.getEntity(cmd.entityUuid());
                    yield target != null ? target.blockPosition() : null;
                }
                default -> null;
            };
            if (targetPos != null && !maid.isWithinRestriction(targetPos)) {
                notifyOwner(maid, "message.touhoulittlemaidcarryon.baton.out_of_home");
                clearCommand(maid);
                return false;
            }
        }
        return ok;
    }

    /**
     * STRUCTURE with the place flag means set the carried load down at blockPos instead of picking
     * up a selection.
     */
    private static boolean isPlaceCommand(CarryCommand cmd) {
        return cmd.type() == CarryType.STRUCTURE && cmd.isPlaceStructure();
    }

    /**
     * The true flag shows the message on the action bar; owners that aren't players get nothing.
     */
    private static void notifyOwner(EntityMaid maid, String key) {
        if (maid.getOwner() instanceof Player owner) {
            owner.displayClientMessage(Component.translatable(key), true);
        }
    }

    /**
     * Pick-up orders end as soon as the maid carries anything; place orders keep running until
     * tickPlaceStructure clears them.
     */
    @Override
    protected boolean canStillUse(ServerLevel level, EntityMaid maid, long gameTime) {
        CarryCommand cmd = maid.getData(InitCarryonTaskData.COMMAND);
        if (cmd == null || cmd.isEmpty()) return false;
        if (elapsedTicks > TIMEOUT) {
            notifyOwner(maid, "message.touhoulittlemaidcarryon.baton.timeout");
            clearCommand(maid);
            return false;
        }
        if (isPlaceCommand(cmd)) return true;
        return !CarryHelper.isCarrying(maid);
    }

    @Override
    protected void start(ServerLevel level, EntityMaid maid, long gameTime) {
        elapsedTicks = 0;
    }

    /**
     * Nothing is undone here; walk and look memories are erased only on paths that call
     * clearCommand.
     */
    @Override
    protected void stop(ServerLevel level, EntityMaid maid, long gameTime) {
    }

    @Override
    protected void tick(ServerLevel level, EntityMaid maid, long gameTime) {
        elapsedTicks++;
        CarryCommand cmd = maid.getData(InitCarryonTaskData.COMMAND);
        if (cmd == null || cmd.isEmpty()) return;

        switch (cmd.type()) {
            case BLOCK -> tickBlock(level, maid, cmd.blockPos());
            case STRUCTURE -> {
                if (cmd.isPlaceStructure()) {
                    tickPlaceStructure(level, maid, cmd.blockPos());
                } else {
                    tickPickStructure(level, maid, cmd.selection());
                }
            }
            case PHYSICS -> tickPhysics(level, maid, cmd.entityUuid(), cmd.blockPos(), cmd.hoverPlot());
            case ENTITY -> tickEntity(level, maid, cmd.entityUuid());
            // NONE or any other type just drops the order.
            default -> clearCommand(maid);
        }
    }

    private void tickBlock(ServerLevel level, EntityMaid maid, BlockPos pos) {
        // Air means the block is gone, so there is nothing left to fetch.
        if (level.getBlockState(pos).isAir()) {
            clearCommand(maid);
            return;
        }
        Vec3 center = Vec3.atCenterOf(pos);
        boolean inRange = maid.distanceToSqr(center.x, center.y, center.z) <= BLOCK_PICKUP_DIST_SQ;
        // A block that can't be carried alone may still be carried as a glued group; a group of
        // one or fewer means the order is dropped. Out of range, the scan runs only when
        // elapsedTicks is a multiple of 20, e.g. tick 40 but not 41.
        if (!CarryHelper.canCarry(level.getBlockState(pos), level, pos)) {
            // Glue scan is costly, so only run it when in range or every 20 ticks
            boolean shouldScanGlue = inRange || (elapsedTicks % 20 == 0);
            if (shouldScanGlue) {
                if (GlueCompat.collectGlueGroup(level, pos).size() <= 1) {
                    clearCommand(maid);
                    return;
                }
            }
        }
        if (inRange) {
            // The sound type is read before pickUpBlock removes the block. A volume of 1.0 plays
            // at (1.0 + 1) / 2 = 1.0, at 0.8 of the usual pitch.
            SoundType soundType = level.getBlockState(pos).getSoundType();
            // On failure the order stays and the pick-up is retried next tick until TIMEOUT.
            if (CarryHelper.pickUpBlock(maid, level, pos)) {
                level.playSound(null, pos, soundType.getBreakSound(), SoundSource.BLOCKS,
                        (soundType.getVolume() + 1.0F) / 2.0F, soundType.getPitch() * 0.8F);
                maid.swing(InteractionHand.MAIN_HAND);
                unbindBaton(maid);
                clearCommand(maid);
            }
        } else {
            // Close-enough distance 1 stops pathing next to the block rather than inside it.
            maid.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(pos, speedModifier, 1));
            maid.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new BlockPosTracker(center));
        }
    }

    private void tickEntity(ServerLevel level, EntityMaid maid, UUID uuid) {
        Entity target = level.getEntity(uuid);
        // The entity must be loaded, alive and carryable on every tick, not only at start.
        if (target == null || !target.isAlive() || !CarryHelper.canCarryEntity(target, true)) {
            clearCommand(maid);
            return;
        }
        if (maid.distanceToSqr(target) <= ENTITY_PICKUP_DIST_SQ) {
            if (CarryHelper.pickUpEntity(maid, target, true)) {
                maid.swing(InteractionHand.MAIN_HAND);
                unbindBaton(maid);
                clearCommand(maid);
            }
        } else {
            BehaviorUtils.setWalkAndLookTargetMemories(maid, target, speedModifier, 0);
        }
    }

    /**
     * The sub-level id comes from the command's entity UUID field and the anchor from its block
     * position. Once in range a single attempt is made and the order is cleared whether it
     * succeeds or not.
     */
    private void tickPhysics(ServerLevel level, EntityMaid maid, UUID subLevelId,
                             BlockPos anchor, BlockPos hoverPlot) {
        if (!SableCompat.available()) {
            clearCommand(maid);
            return;
        }
        Vec3 center = Vec3.atCenterOf(anchor);
        if (maid.distanceToSqr(center.x, center.y, center.z) > BLOCK_PICKUP_DIST_SQ) {
            BehaviorUtils.setWalkAndLookTargetMemories(maid, anchor, speedModifier, 1);
            return;
        }
        if (SableCarryManager.pickUpSubLevelById(maid, level, subLevelId, anchor, hoverPlot)) {
            maid.swing(InteractionHand.MAIN_HAND);
            unbindBaton(maid);
        } else {
            notifyOwner(maid, "message.touhoulittlemaidcarryon.baton.not_carryable");
        }
        clearCommand(maid);
    }

    /**
     * The walk target is the X/Z midpoint of the selection at the maid's own Y, e.g. min (0,_,0)
     * and max (5,_,9) give (2,_,4) by integer division. The distance is also taken at her own Y,
     * so only horizontal distance counts; 16.0 means 4 blocks.
     */
    private void tickPickStructure(ServerLevel level, EntityMaid maid, StructureSelection sel) {
        if (sel == null || CarryHelper.isCarrying(maid)) {
            clearCommand(maid);
            return;
        }
        BlockPos a = sel.min();
        BlockPos b = sel.max();
        BlockPos walkTarget = new BlockPos(
                (a.getX() + b.getX()) / 2,
                maid.blockPosition().getY(),
                (a.getZ() + b.getZ()) / 2);
        double distSq = maid.distanceToSqr(walkTarget.getX() + 0.5, maid.getY(), walkTarget.getZ() + 0.5);
        if (distSq <= 16.0) {
            int result = CarryHelper.pickUpStructure(maid, level, sel);
            TouhouLittleMaidCarryon.LOGGER.debug(
                    "[CarryOn] pickUpStructure result={} sel=A{} B{} origin{} size={}x{}x{}",
                    result, sel.cornerA(), sel.cornerB(), sel.origin(),
                    sel.sizeX(), sel.sizeY(), sel.sizeZ());
            // 0 is success; any other code picks the message key structure_fail_ followed by that
            // code. The order is cleared in both cases.
            if (result == 0) {
                maid.swing(InteractionHand.MAIN_HAND);
                unbindBaton(maid);
            } else if (maid.getOwner() instanceof Player owner) {
                owner.displayClientMessage(Component.translatable(
                        "message.touhoulittlemaidcarryon.baton.structure_fail_" + result), true);
            }
            clearCommand(maid);
        } else {
            BehaviorUtils.setWalkAndLookTargetMemories(maid, walkTarget, speedModifier, 1);
        }
    }

    /**
     * placeDownAt's outcome isn't checked; the order is cleared once she is in range.
     */
    private void tickPlaceStructure(ServerLevel level, EntityMaid maid, BlockPos targetOrigin) {
        if (!CarryHelper.isCarrying(maid)) {
            clearCommand(maid);
            return;
        }
        Vec3 target = Vec3.atCenterOf(targetOrigin);
        if (maid.distanceToSqr(target.x, target.y, target.z) <= BLOCK_PICKUP_DIST_SQ) {
            CarryHelper.placeDownAt(maid, level, targetOrigin);
            maid.swing(InteractionHand.MAIN_HAND);
            unbindBaton(maid);
            clearCommand(maid);
        } else {
            BehaviorUtils.setWalkAndLookTargetMemories(maid, targetOrigin, speedModifier, 1);
        }
    }

    /**
     * After a pick-up or place, the owner's baton no longer points at this maid.
     */
    private static void unbindBaton(EntityMaid maid) {
        if (maid.getOwner() instanceof Player owner) {
            CommandBatonItem.clearBindingFor(owner, maid);
        }
    }

    /**
     * The result only matters as null or not: for ENTITY it is the loaded entity, otherwise the
     * command itself. PHYSICS is always accepted here and checked only at pick-up.
     */
    @Nullable
    private static Object resolveTarget(ServerLevel level, EntityMaid maid, CarryCommand cmd) {
        return switch (cmd.type()) {
            case BLOCK -> {
                if (!CarryHelper.canCarry(level.getBlockState(cmd.blockPos()), level, cmd.blockPos())
                        && GlueCompat.collectGlueGroup(level, cmd.blockPos()).size() <= 1) {
                    yield null;
                }
                yield cmd;
            }
            case STRUCTURE -> {
                if (cmd.isPlaceStructure()) {
                    yield CarryHelper.isCarrying(maid) ? cmd : null;
                }
                yield cmd.selection() != null ? cmd : null;
            }
            case PHYSICS -> cmd;
            case ENTITY -> level.getEntity(cmd.entityUuid());
            default -> null;
        };
    }

    /**
     * Erasing the walk and look targets stops the maid from continuing toward an abandoned target.
     */
    private static void clearCommand(EntityMaid maid) {
        maid.setAndSyncData(InitCarryonTaskData.COMMAND, CarryCommand.EMPTY);
        maid.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        maid.getBrain().eraseMemory(MemoryModuleType.LOOK_TARGET);
    }
}
