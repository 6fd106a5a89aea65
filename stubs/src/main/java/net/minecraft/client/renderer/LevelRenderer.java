// Stand-in for Minecraft's LevelRenderer: renderLineBox records the box in world-relative coordinates.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class LevelRenderer {
    public static void renderLineBox(PoseStack poseStack, VertexConsumer consumer, double minX, double minY, double minZ,
                                     double maxX, double maxY, double maxZ, float red, float green, float blue, float alpha,
                                     float red2, float green2, float blue2) {
        // Only the pose translation is applied and red2, green2, blue2 are ignored, unlike
        // Minecraft, which applies the full pose matrix and uses them to colour the axis edges.
        Vec3 t = poseStack.last();
        consumer.addBox(new AABB(minX + t.x, minY + t.y, minZ + t.z, maxX + t.x, maxY + t.y, maxZ + t.z), red, green, blue, alpha);
    }
}
