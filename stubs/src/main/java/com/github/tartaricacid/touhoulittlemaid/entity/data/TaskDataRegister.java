// Stand-in for Touhou Little Maid's TaskDataRegister: keys by id, used to save and load a maid's task data.
package com.github.tartaricacid.touhoulittlemaid.entity.data;

import java.util.LinkedHashMap;
import java.util.Map;

import com.github.tartaricacid.touhoulittlemaid.api.entity.data.TaskDataKey;
import com.mojang.serialization.Codec;

import net.minecraft.resources.ResourceLocation;

public class TaskDataRegister {
    /** Host: every registered key by id. */
    public static final Map<ResourceLocation, TaskDataKey<?>> KEYS = new LinkedHashMap<>();

    public <T> TaskDataKey<T> register(ResourceLocation key, Codec<T> codec) {
        TaskDataKey<T> dataKey = new TaskDataKey<>(key, codec);
        KEYS.put(key, dataKey);
        return dataKey;
    }
}
