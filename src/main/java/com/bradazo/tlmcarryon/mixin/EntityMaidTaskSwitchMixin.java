/*
 * Runs at the start of the maid's setTask on the server. It acts only when the maid is in carry
 * mode and the incoming task is not the carry task. In that case it puts down whatever she
 * carries, logs it and tells her owner in the action bar. It then clears any pending carry
 * command. Because it runs before setTask's body, every check sees the state from before the
 * switch.
 */
package com.bradazo.tlmcarryon.mixin;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.bradazo.tlmcarryon.TouhouLittleMaidCarryon;
import com.bradazo.tlmcarryon.entity.carry.CarryHelper;
import com.bradazo.tlmcarryon.entity.data.CarryCommand;
import com.bradazo.tlmcarryon.entity.task.TaskCarry;
import com.bradazo.tlmcarryon.init.InitCarryonTaskData;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 切换任务时的清理：
 * 任务切换时若新任务非 carry，强制放下 + 清命令 + 告知玩家。
 */
@Mixin(EntityMaid.class)
public abstract class EntityMaidTaskSwitchMixin {

    @Inject(method = "setTask", at = @At("HEAD"))
    private void touhoulittlemaidcarryon$forcePlaceDownOnTaskSwitch(IMaidTask newTask, CallbackInfo ci) {
        EntityMaid maid = (EntityMaid) (Object) this;
        // Carry state is changed only on the server, so on a client level the hook returns without
        // doing anything.
        if (!(maid.level() instanceof ServerLevel)) {
            return;
        }
        if (!TaskCarry.isCarryMode(maid)) {
            return;
        }
        // Re-selecting the carry task leaves both the carried object and the pending command
        // untouched.
        if (TaskCarry.isCarryTask(newTask)) {
            return; // 切到自己：保持携带
        }
        // 切走：强制放下
        boolean wasCarrying = CarryHelper.isCarrying(maid);
        if (wasCarrying) {
            CarryHelper.placeDown(maid);
            TouhouLittleMaidCarryon.LOGGER.info("[CarryOn] maid {} switched task from carry — placed down carried object", maid.getUUID());
            // The notice goes out only when the owner is a Player; the true flag shows it in the
            // action bar instead of chat.
            if (maid.getOwner() instanceof Player owner) {
                owner.displayClientMessage(Component.translatable(
                        "message.touhoulittlemaidcarryon.baton.task_switch_place_down", maid.getDisplayName()), true);
            }
        }
        // The command is cleared even when nothing was being carried, so no carry order outlives
        // the switch. Writing only when the command is non-null and non-empty avoids a needless
        // sync.
        CarryCommand pending = maid.getData(InitCarryonTaskData.COMMAND);
        if (pending != null && !pending.isEmpty()) {
            maid.setAndSyncData(InitCarryonTaskData.COMMAND, CarryCommand.EMPTY);
        }
    }
}
