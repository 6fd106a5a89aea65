/*
 * Holds the two maid task-data keys, the carry state and the baton command. Both fields stay null
 * until registerAll runs with the TLM registrar, so nothing may read CARRIED or COMMAND before
 * then.
 */
package com.bradazo.tlmcarryon.init;

import com.github.tartaricacid.touhoulittlemaid.api.entity.data.TaskDataKey;
import com.github.tartaricacid.touhoulittlemaid.entity.data.TaskDataRegister;
import com.bradazo.tlmcarryon.entity.data.CarriedData;
import com.bradazo.tlmcarryon.entity.data.CarryCommand;

import net.minecraft.resources.ResourceLocation;

/**
 * 注册本模组的女仆任务数据 ({@link TaskDataKey})。
 *
 * <p>通过 TLM 的 {@code TaskDataRegister} 完成注册。
 */
public final class InitCarryonTaskData {
    /** 携带状态。 */
    public static TaskDataKey<CarriedData> CARRIED;

    /** 指挥棒下发的指令。 */
    public static TaskDataKey<CarryCommand> COMMAND;

    /** 完成两个 Key 的注册。 */
    public static void registerAll(TaskDataRegister register) {
        // Each key is registered with its codec, and the returned key is kept in the static field
        // used to read and write that data on maids.
        CARRIED = register.register(
                ResourceLocation.fromNamespaceAndPath("touhoulittlemaidcarryon", "carried"),
                CarriedData.CODEC);
        COMMAND = register.register(
                ResourceLocation.fromNamespaceAndPath("touhoulittlemaidcarryon", "command"),
                CarryCommand.CODEC);
    }

    private InitCarryonTaskData() {
    }
}
