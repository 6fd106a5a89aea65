/*
 * Draws a fixed 40 by 40 emoji texture as the chat bubble content for a carrying maid, over one of
 * the maid mod's standard bubble backgrounds.
 */
package com.bradazo.tlmcarryon.client.renderer;

import com.github.tartaricacid.touhoulittlemaid.client.renderer.entity.EntityMaidRenderer;
import com.github.tartaricacid.touhoulittlemaid.client.renderer.entity.chatbubble.EntityGraphics;
import com.github.tartaricacid.touhoulittlemaid.client.renderer.entity.chatbubble.IChatBubbleRenderer;
import com.github.tartaricacid.touhoulittlemaid.entity.chatbubble.IChatBubbleData;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * 女仆携带时的聊天气泡 emoji。
 */
@OnlyIn(Dist.CLIENT)
public class CarryonEmojiRenderer implements IChatBubbleRenderer {
    private static final ResourceLocation EMOJI = ResourceLocation.fromNamespaceAndPath(
            "touhoulittlemaidcarryon",
            "textures/chat_bubble/maid_emoji/emoji_0-40x40.png");
    private static final ResourceLocation BG = IChatBubbleData.TYPE_2;
    /**
     * Used for both reported dimensions and for the blit, so the bubble reserves exactly the size
     * that is drawn.
     */
    private static final int SIZE = 40;

    @Override
    public int getHeight() {
        return SIZE;
    }

    @Override
    public int getWidth() {
        return SIZE;
    }

    @Override
    public void render(EntityMaidRenderer renderer, EntityGraphics graphics) {
        // Blending is turned on so the texture's transparent pixels show the background. It is
        // turned off afterwards so the blend state does not carry into later draws.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Draws the whole texture at 1:1: destination at 0,0, UV origin at 0,0, and a 40x40 region
        // taken from a 40x40 texture.
        graphics.blit(EMOJI, 0, 0, 0.0F, 0.0F, SIZE, SIZE, SIZE, SIZE);
        RenderSystem.disableBlend();
    }

    @Override
    public ResourceLocation getBackgroundTexture() {
        return BG;
    }
}
