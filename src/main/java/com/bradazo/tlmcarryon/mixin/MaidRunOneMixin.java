/*
 * Hooks MaidRunOne.tryStart so that a maid ordered to sit while carrying something starts none of
 * its behaviors. Instead, each call points her look target at an available owner, or erases it
 * when there is none. A maid that is not sitting, or not carrying, runs the original tryStart
 * unchanged.
 */
package com.bradazo.tlmcarryon.mixin;

import com.github.tartaricacid.touhoulittlemaid.entity.ai.brain.task.MaidRunOne;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.bradazo.tlmcarryon.entity.carry.CarryHelper;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 女仆持物 + sit 时短路 tryStart：主人可用时把 LOOK_TARGET 设为主人，
 * 主人不可用时清除 LOOK_TARGET；普通（非持物）原地等待完全不动。
 */
@Mixin(MaidRunOne.class)
public abstract class MaidRunOneMixin {

    @Inject(method = "tryStart", at = @At("HEAD"), cancellable = true)
    private void touhoulittlemaidcarryon$lockLookWhenSittingCarrying(ServerLevel level, EntityMaid maid, long gameTime, CallbackInfoReturnable<Boolean> cir) {
        // Both conditions are required: sitting empty-handed or carrying while standing both fall
        // through to the original logic.
        if (!maid.isOrderedToSit() || !CarryHelper.isCarrying(maid)) {
            return; // 普通原地等待：不动
        }
        LivingEntity owner = maid.getOwner();
        // An owner that is absent, spectating or dying is not a usable look target, so the memory
        // is erased rather than left pointing at it.
        if (owner == null || owner.isSpectator() || owner.isDeadOrDying()) {
            // 主人不可用：清掉 LOOK_TARGET
            maid.getBrain().eraseMemory(MemoryModuleType.LOOK_TARGET);
        } else {
            // 主人可用：注视主人
            maid.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new EntityTracker(owner, true));
        }
        // Returning false cancels the original method, so while sitting and carrying no child
        // behavior is started.
        cir.setReturnValue(false);
    }
}
