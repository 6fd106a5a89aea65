// Stand-in for Touhou Little Maid's EntityMaid (stubs/ host): owner, task (setTask rebuilds the brain), task data
// saved under "MaidTaskDataMaps", sitting, home mode, chat bubbles, and a straight walk toward WALK_TARGET.
package com.github.tartaricacid.touhoulittlemaid.entity.passive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import com.github.tartaricacid.touhoulittlemaid.api.entity.IMaid;
import com.github.tartaricacid.touhoulittlemaid.api.entity.data.TaskDataKey;
import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.ai.brain.task.MaidRunOne;
import com.github.tartaricacid.touhoulittlemaid.entity.chatbubble.ChatBubbleManager;
import com.github.tartaricacid.touhoulittlemaid.entity.data.TaskDataRegister;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.google.common.collect.ImmutableMap;
import com.mojang.datafixers.util.Pair;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BehaviorControl;
import net.minecraft.world.entity.ai.behavior.BlockPosTracker;
import net.minecraft.world.entity.ai.behavior.LookAtTargetSink;
import net.minecraft.world.entity.ai.behavior.PositionTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Extends Mob directly, unlike Touhou Little Maid's EntityMaid, which extends TamableAnimal, so
 * the owner UUID and the sitting flag here are plain fields of this class.
 */
public class EntityMaid extends Mob implements IMaid {
    public static final EntityType<EntityMaid> TYPE = EntityType.register("touhou_little_maid:maid", EntityMaid::new, 0.6F, 1.5F);
    private static final double BLOCKS_PER_TICK = 0.5;

    @Nullable
    private UUID ownerUUID;
    private IMaidTask task = TaskManager.getIdleTask();
    private final Map<TaskDataKey<?>, Object> taskData = new LinkedHashMap<>();
    private boolean sitting;
    private boolean homeMode;
    private BlockPos homeCenter = BlockPos.ZERO;
    private int homeRadius = 16;
    private final ChatBubbleManager chatBubbleManager = new ChatBubbleManager();
    private final Brain<EntityMaid> brain = new Brain<>();
    /** Host: her idle behaviours (the sit mixin's call site). */
    public final MaidRunOne idleBehaviors;
    /** Host: how many times her idle look-around started. */
    public int idleStarts;
    private boolean brainDirty = true;

    public EntityMaid(EntityType<? extends EntityMaid> type, Level level) {
        super(type, level);
        this.idleBehaviors = new MaidRunOne(List.of(new LookAround()));
    }

    @Override
    public Mob asEntity() {
        return this;
    }

    @Override
    public Brain<EntityMaid> getBrain() {
        return brain;
    }

    public IMaidTask getTask() {
        return task;
    }

    public void setTask(IMaidTask task) {
        this.task = task;
        brainDirty = true;
        if (level() instanceof ServerLevel serverLevel) {
            rebuildBrain(serverLevel);
        }
    }

    private void rebuildBrain(ServerLevel level) {
        List<Pair<Integer, BehaviorControl<? super EntityMaid>>> list = new ArrayList<>(task.createBrainTasks(this));
        list.add(Pair.of(0, new LookAtTargetSink(45, 90)));
        list.add(Pair.of(10, idleBehaviors));
        brain.setBehaviors(list, this, level, level.getGameTime());
        brainDirty = false;
    }

    @Nullable
    public <T> T getData(TaskDataKey<T> key) {
        @SuppressWarnings("unchecked")
        T value = (T) taskData.get(key);
        return value;
    }

    /**
     * This only stores the value in the local map and sends nothing to the client, unlike Touhou
     * Little Maid, whose method also syncs the data as its name says.
     */
    public <T> void setAndSyncData(TaskDataKey<T> key, T value) {
        taskData.put(key, value);
    }

    public void setOwnerUUID(@Nullable UUID ownerUUID) {
        this.ownerUUID = ownerUUID;
    }

    @Nullable
    public LivingEntity getOwner() {
        if (ownerUUID == null) {
            return null;
        }
        return level().getEntity(ownerUUID) instanceof LivingEntity owner ? owner : null;
    }

    public boolean isOwnedBy(LivingEntity entity) {
        return entity.getUUID().equals(ownerUUID);
    }

    public boolean isOrderedToSit() {
        return sitting;
    }

    public void setOrderedToSit(boolean sitting) {
        this.sitting = sitting;
    }

    public boolean isMaidInSittingPose() {
        return sitting;
    }

    public boolean isHomeModeEnable() {
        return homeMode;
    }

    public void setHomeModeEnable(boolean homeMode) {
        this.homeMode = homeMode;
    }

    public void restrictTo(BlockPos center, int radius) {
        this.homeCenter = center.immutable();
        this.homeRadius = radius;
    }

    public boolean isWithinRestriction(BlockPos pos) {
        return homeCenter.distSqr(pos) < (double) homeRadius * homeRadius;
    }

    public ChatBubbleManager getChatBubbleManager() {
        return chatBubbleManager;
    }

    @Override
    public void tick() {
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        if (brainDirty) {
            rebuildBrain(serverLevel);
        }
        chatBubbleManager.tick();
        brain.tick(serverLevel, this);
        walk();
    }

    /** A straight walk toward WALK_TARGET (a block in her way stops her), forgotten once within its close-enough distance;
     * she turns as she goes. */
    private void walk() {
        // She is moved here without pathfinding. In Minecraft a walk target is followed by the
        // MoveToTargetSink behaviour through path navigation, which routes around blocks.
        Optional<WalkTarget> walkTarget = brain.getMemory(MemoryModuleType.WALK_TARGET);
        Optional<PositionTracker> lookTarget = brain.getMemory(MemoryModuleType.LOOK_TARGET);
        if (walkTarget.isPresent()) {
            Vec3 target = walkTarget.get().getTarget().currentPosition();
            double dx = target.x - getX();
            double dz = target.z - getZ();
            double dist = Math.sqrt(dx * dx + dz * dz);
            double stop = walkTarget.get().getCloseEnoughDist();
            if (dist <= stop + 1.0E-3) {
                brain.eraseMemory(MemoryModuleType.WALK_TARGET);
                return;
            }
            double step = Math.min(dist - stop, BLOCKS_PER_TICK * walkTarget.get().getSpeedModifier());
            Vec3 next = new Vec3(getX() + dx / dist * step, getY(), getZ() + dz / dist * step);
            if (level().noCollision(this, getDimensions(getPose()).makeBoundingBox(next))) {
                setPos(next.x, next.y, next.z);
            }
            face(dx, dz);
        } else if (lookTarget.isPresent()) {
            Vec3 target = lookTarget.get().currentPosition();
            face(target.x - getX(), target.z - getZ());
        }
    }

    private void face(double dx, double dz) {
        if (dx * dx + dz * dz > 1.0E-6) {
            setYRot((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0));
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (ownerUUID != null) {
            tag.putUUID("Owner", ownerUUID);
        }
        tag.putString("MaidTask", task.getUid().toString());
        tag.putBoolean("MaidIsSitting", sitting);
        tag.putBoolean("MaidHomeModeEnable", homeMode);
        CompoundTag maps = new CompoundTag();
        for (Map.Entry<TaskDataKey<?>, Object> e : taskData.entrySet()) {
            maps.put(e.getKey().getKey().toString(), encode(e.getKey(), e.getValue()));
        }
        tag.put("MaidTaskDataMaps", maps);
    }

    @SuppressWarnings("unchecked")
    private static <T> Tag encode(TaskDataKey<T> key, Object value) {
        return key.getCodec().encode((T) value);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        ownerUUID = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        task = TaskManager.findTask(ResourceLocation.parse(tag.getString("MaidTask"))).orElse(TaskManager.getIdleTask());
        brainDirty = true;
        sitting = tag.getBoolean("MaidIsSitting");
        homeMode = tag.getBoolean("MaidHomeModeEnable");
        taskData.clear();
        CompoundTag maps = tag.getCompound("MaidTaskDataMaps");
        for (String id : maps.getAllKeys()) {
            TaskDataKey<?> key = TaskDataRegister.KEYS.get(ResourceLocation.tryParse(id));
            Tag value = maps.get(id);
            if (key != null && value != null) {
                try {
                    taskData.put(key, key.getCodec().decode(value));
                } catch (RuntimeException e) {
                    // unreadable entry: dropped, as TLM does
                }
            }
        }
    }

    /** Her idle look-around: looks at a spot near her while nothing else holds her gaze. */
    private static final class LookAround extends Behavior<EntityMaid> {
        private int ticks;

        LookAround() {
            super(ImmutableMap.of(MemoryModuleType.LOOK_TARGET, MemoryStatus.VALUE_ABSENT));
        }

        @Override
        protected void start(ServerLevel level, EntityMaid maid, long gameTime) {
            maid.idleStarts++;
            ticks = 0;
            Entity self = maid;
            double angle = self.getRandom().nextDouble() * Math.PI * 2;
            maid.brain.setMemory(MemoryModuleType.LOOK_TARGET, new BlockPosTracker(
                    self.position().add(Math.cos(angle) * 3, 1.5, Math.sin(angle) * 3)));
        }

        @Override
        protected boolean canStillUse(ServerLevel level, EntityMaid maid, long gameTime) {
            return ++ticks < 40;
        }

        @Override
        protected void stop(ServerLevel level, EntityMaid maid, long gameTime) {
            maid.brain.eraseMemory(MemoryModuleType.LOOK_TARGET);
        }
    }
}
