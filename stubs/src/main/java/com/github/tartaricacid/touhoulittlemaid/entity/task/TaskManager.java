// Stand-in for Touhou Little Maid's entity.task.TaskManager: the tasks a maid can be given, by id.
package com.github.tartaricacid.touhoulittlemaid.entity.task;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;

import net.minecraft.resources.ResourceLocation;

public final class TaskManager {
    private static final Map<ResourceLocation, IMaidTask> TASK_MAP = new LinkedHashMap<>();
    private static final IMaidTask IDLE = new TaskIdle();

    static {
        TASK_MAP.put(IDLE.getUid(), IDLE);
    }

    public void add(IMaidTask task) {
        TASK_MAP.put(task.getUid(), task);
    }

    public static Optional<IMaidTask> findTask(ResourceLocation uid) {
        return Optional.ofNullable(TASK_MAP.get(uid));
    }

    public static IMaidTask getIdleTask() {
        return IDLE;
    }

    public static Map<ResourceLocation, IMaidTask> getTaskIndex() {
        return TASK_MAP;
    }
}
