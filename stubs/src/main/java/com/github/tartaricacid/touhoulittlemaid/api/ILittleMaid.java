// Stand-in for Touhou Little Maid's com.github.tartaricacid.touhoulittlemaid.api.ILittleMaid.
package com.github.tartaricacid.touhoulittlemaid.api;

import com.github.tartaricacid.touhoulittlemaid.client.animation.gecko.magic.MagicCastingAnimationManager;
import com.github.tartaricacid.touhoulittlemaid.entity.chatbubble.ChatBubbleRegister;
import com.github.tartaricacid.touhoulittlemaid.entity.data.TaskDataRegister;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;

public interface ILittleMaid {
    default void addMaidTask(TaskManager manager) {
    }

    default void registerTaskData(TaskDataRegister register) {
    }

    default void registerMagicCastingAnimation(MagicCastingAnimationManager manager) {
    }

    default void registerChatBubble(ChatBubbleRegister register) {
    }
}
