// Stand-in for Mojang's com.mojang.blaze3d.vertex.VertexConsumer: receives the line boxes drawn.
package com.mojang.blaze3d.vertex;

import net.minecraft.world.phys.AABB;

public interface VertexConsumer {
    void addBox(AABB box, float r, float g, float b, float a);
}
