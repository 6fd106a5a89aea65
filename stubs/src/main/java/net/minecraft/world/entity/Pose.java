// Stand-in for Minecraft's net.minecraft.world.entity.Pose (stubs/ host).
package net.minecraft.world.entity;

public enum Pose {
    STANDING, SITTING
}
