// Stand-in for Mojang's RenderSystem: no renderer, the calls do nothing.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    public static void enableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void disableBlend() {
    }

    private RenderSystem() {
    }
}
