// Stand-in for Touhou Little Maid's entity.chatbubble.ChatBubbleRegister: serializers by bubble id.
package com.github.tartaricacid.touhoulittlemaid.entity.chatbubble;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class ChatBubbleRegister {
    /** Host: serializers by bubble id, used to send a bubble to the client. */
    public static final Map<ResourceLocation, IChatBubbleData.ChatSerializer> SERIALIZERS = new HashMap<>();

    public void register(ResourceLocation id, IChatBubbleData.ChatSerializer serializer) {
        SERIALIZERS.put(id, serializer);
    }
}
