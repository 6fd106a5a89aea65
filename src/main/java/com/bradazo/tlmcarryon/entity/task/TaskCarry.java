/*
 * Registers the carry task with the maid framework, giving it a fixed id, a command-baton icon and
 * no ambient sound. While walking, the maid gets two brain behaviours; while riding, it gets none.
 * The static helpers compare a task's id with that same id, so other code can test whether a maid
 * is in carry mode.
 */
package com.bradazo.tlmcarryon.entity.task;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.google.common.collect.Lists;
import com.bradazo.tlmcarryon.entity.ai.task.MaidCarryCommandTask;
import com.bradazo.tlmcarryon.entity.ai.task.MaidCarryFollowTask;
import com.bradazo.tlmcarryon.init.InitItems;
import com.mojang.datafixers.util.Pair;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.ai.behavior.BehaviorControl;
import net.minecraft.world.item.ItemStack;

/**
 * Maid task implementation for the carry system.
 */
public class TaskCarry implements IMaidTask {

    private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath(
            "touhoulittlemaidcarryon", "carry"
    );

    @Override
    public ResourceLocation getUid() {
        return UID;
    }

    @Override
    public ItemStack getIcon() {
        // A new stack is built on each call from the registered baton item.
        return new ItemStack(InitItems.COMMAND_BATON.get());
    }

    @Nullable
    @Override
    public SoundEvent getAmbientSound(EntityMaid maid) {
        return null;
    }

    public static boolean isCarryMode(EntityMaid maid) {
        // Matches by id rather than by object, so any task reporting the same UID counts as carry
        // mode.
        return maid.getTask().getUid().equals(UID);
    }

    /**
     * Static convenience — is the given task this mod's carry task?
     */
    public static boolean isCarryTask(IMaidTask task) {
        // Unlike isCarryMode, this accepts a null task and returns false for it.
        return task != null && task.getUid().equals(UID);
    }

    @Override
    public List<Pair<Integer, BehaviorControl<? super EntityMaid>>> createBrainTasks(EntityMaid maid) {
        // The command task is added with priority 5 and speed 0.6F, and the follow task with
        // priority 6, 0.7F and 3.
        return Lists.newArrayList(
                Pair.of(5, new MaidCarryCommandTask(0.6F)),
                Pair.of(6, new MaidCarryFollowTask(0.7F, 3))
        );
    }

    @Override
    public List<Pair<Integer, BehaviorControl<? super EntityMaid>>> createRideBrainTasks(EntityMaid maid) {
        // No ride-phase behaviour.
        return Lists.newArrayList();
    }
}
