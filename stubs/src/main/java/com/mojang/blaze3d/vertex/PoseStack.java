// Stand-in for Mojang's com.mojang.blaze3d.vertex.PoseStack: a stack of translations.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.world.phys.Vec3;

/**
 * Entries hold only a translation; Minecraft's PoseStack entries hold pose and normal matrices.
 */
public class PoseStack {
    private final Deque<Vec3> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(Vec3.ZERO);
    }

    public void pushPose() {
        stack.push(stack.peek());
    }

    public void popPose() {
        stack.pop();
    }

    public void translate(double x, double y, double z) {
        stack.push(stack.pop().add(x, y, z));
    }

    /** The current translation. */
    public Vec3 last() {
        return stack.peek();
    }
}
