// Stand-in for Touhou Little Maid's MaidRunOne: runs the first of its idle behaviours that can start.
package com.github.tartaricacid.touhoulittlemaid.entity.ai.brain.task;

import java.util.List;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BehaviorControl;

public class MaidRunOne implements BehaviorControl<EntityMaid> {
    private final List<BehaviorControl<? super EntityMaid>> behaviors;
    private Behavior.Status status = Behavior.Status.STOPPED;

    public MaidRunOne(List<BehaviorControl<? super EntityMaid>> behaviors) {
        this.behaviors = behaviors;
    }

    @Override
    public Behavior.Status getStatus() {
        return status;
    }

    @Override
    public boolean tryStart(ServerLevel level, EntityMaid maid, long gameTime) {
        for (BehaviorControl<? super EntityMaid> behavior : behaviors) {
            if (behavior.getStatus() == Behavior.Status.STOPPED && behavior.tryStart(level, maid, gameTime)) {
                status = Behavior.Status.RUNNING;
                return true;
            }
        }
        return false;
    }

    @Override
    public void tickOrStop(ServerLevel level, EntityMaid maid, long gameTime) {
        boolean running = false;
        for (BehaviorControl<? super EntityMaid> behavior : behaviors) {
            if (behavior.getStatus() == Behavior.Status.RUNNING) {
                behavior.tickOrStop(level, maid, gameTime);
                running |= behavior.getStatus() == Behavior.Status.RUNNING;
            }
        }
        if (!running) {
            status = Behavior.Status.STOPPED;
        }
    }

    @Override
    public void doStop(ServerLevel level, EntityMaid maid, long gameTime) {
        for (BehaviorControl<? super EntityMaid> behavior : behaviors) {
            if (behavior.getStatus() == Behavior.Status.RUNNING) {
                behavior.doStop(level, maid, gameTime);
            }
        }
        status = Behavior.Status.STOPPED;
    }
}
