/*
 * Plugs this add-on into the Touhou Little Maid extension hooks: the host calls each override to
 * register the carry task, its task data, the chat-bubble emoji serializer and, on the client, a
 * magic-casting animation provider.
 */
package com.bradazo.tlmcarryon;

import com.github.tartaricacid.touhoulittlemaid.api.ILittleMaid;
import com.github.tartaricacid.touhoulittlemaid.api.LittleMaidExtension;
import com.github.tartaricacid.touhoulittlemaid.client.animation.gecko.magic.MagicCastingAnimationManager;
import com.github.tartaricacid.touhoulittlemaid.entity.chatbubble.ChatBubbleRegister;
import com.github.tartaricacid.touhoulittlemaid.entity.data.TaskDataRegister;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.bradazo.tlmcarryon.client.animation.CarryonMagicCastingProvider;
import com.bradazo.tlmcarryon.entity.chatbubble.CarryonEmojiData;
import com.bradazo.tlmcarryon.entity.task.TaskCarry;
import com.bradazo.tlmcarryon.init.InitCarryonTaskData;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

@LittleMaidExtension
public class CarryonExtension implements ILittleMaid {

    @Override
    public void addMaidTask(TaskManager manager) {
        manager.add(new TaskCarry());
    }

    @Override
    public void registerTaskData(TaskDataRegister register) {
        InitCarryonTaskData.registerAll(register);
    }

    @Override
    public void registerMagicCastingAnimation(MagicCastingAnimationManager manager) {
        // The provider is built only on the physical client, so a dedicated server skips creating
        // the client animation provider.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            manager.register(new CarryonMagicCastingProvider());
        }
    }

    @Override
    public void registerChatBubble(ChatBubbleRegister register) {
        // The serializer is keyed by CarryonEmojiData.ID, so chat bubbles carrying that ID are
        // read back through it.
        register.register(CarryonEmojiData.ID, new CarryonEmojiData.Serializer());
    }
}
