// Stand-in for Touhou Little Maid's com.github.tartaricacid.touhoulittlemaid.entity.chatbubble.IChatBubbleData.
package com.github.tartaricacid.touhoulittlemaid.entity.chatbubble;

import com.github.tartaricacid.touhoulittlemaid.client.renderer.entity.chatbubble.IChatBubbleRenderer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public interface IChatBubbleData {
    ResourceLocation TYPE_2 = ResourceLocation.fromNamespaceAndPath("touhou_little_maid", "textures/chat_bubble/type_2.png");

    int existTick();

    ResourceLocation id();

    IChatBubbleRenderer getRenderer(IChatBubbleRenderer.Position position);

    interface ChatSerializer {
        IChatBubbleData readFromBuff(FriendlyByteBuf buf);

        void writeToBuff(FriendlyByteBuf buf, IChatBubbleData data);
    }
}
