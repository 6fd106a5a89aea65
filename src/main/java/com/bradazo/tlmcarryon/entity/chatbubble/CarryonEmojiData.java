/*
 * Defines a chat bubble with no payload: it has a fixed id and a 300-tick lifetime, the serializer
 * sends nothing, and on the client each instance builds its renderer once and keeps it.
 */
package com.bradazo.tlmcarryon.entity.chatbubble;

import com.github.tartaricacid.touhoulittlemaid.client.renderer.entity.chatbubble.IChatBubbleRenderer;
import com.github.tartaricacid.touhoulittlemaid.entity.chatbubble.IChatBubbleData;
import com.bradazo.tlmcarryon.client.renderer.CarryonEmojiRenderer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

public class CarryonEmojiData implements IChatBubbleData {

    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath(
            "touhoulittlemaidcarryon", "carryon_emoji");

    @OnlyIn(Dist.CLIENT)
    private IChatBubbleRenderer renderer;

    @Override
    public int existTick() {
        // 300 ticks = 15 seconds.
        return 300;
    }

    @Override
    public ResourceLocation id() {
        return ID;
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public IChatBubbleRenderer getRenderer(IChatBubbleRenderer.Position position) {
        // The renderer is built on first request and cached in the field; the position argument is
        // ignored, so every position gets the same renderer.
        if (this.renderer == null) {
            this.renderer = new CarryonEmojiRenderer();
        }
        return this.renderer;
    }

    public static class Serializer implements IChatBubbleData.ChatSerializer {

        @Override
        public IChatBubbleData readFromBuff(FriendlyByteBuf buf) {
            // Because writeToBuff sends no bytes, a new empty instance fully restores the bubble
            // on the reading side; its renderer is built again when first asked for.
            return new CarryonEmojiData();
        }

        @Override
        public void writeToBuff(FriendlyByteBuf buf, IChatBubbleData data) {
            // Stateless bubble — no payload to transmit.
        }
    }
}
