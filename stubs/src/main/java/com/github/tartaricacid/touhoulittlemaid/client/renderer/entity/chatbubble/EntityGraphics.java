// Stand-in for Touhou Little Maid's client.renderer.entity.chatbubble.EntityGraphics: records the textures blitted.
package com.github.tartaricacid.touhoulittlemaid.client.renderer.entity.chatbubble;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class EntityGraphics {
    /** Host: each blit as "texture x,y wxh". */
    public final List<String> blits = new ArrayList<>();

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {
        blits.add(texture + " " + x + "," + y + " " + width + "x" + height);
    }
}
