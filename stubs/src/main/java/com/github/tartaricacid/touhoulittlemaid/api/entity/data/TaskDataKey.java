// Stand-in for Touhou Little Maid's com.github.tartaricacid.touhoulittlemaid.api.entity.data.TaskDataKey.
package com.github.tartaricacid.touhoulittlemaid.api.entity.data;

import com.mojang.serialization.Codec;

import net.minecraft.resources.ResourceLocation;

public record TaskDataKey<T>(ResourceLocation getKey, Codec<T> getCodec) {
}
