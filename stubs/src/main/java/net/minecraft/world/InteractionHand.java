// Stand-in for Minecraft's net.minecraft.world.InteractionHand (stubs/ host).
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
