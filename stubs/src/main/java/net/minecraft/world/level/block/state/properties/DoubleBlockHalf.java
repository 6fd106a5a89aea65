// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.DoubleBlockHalf (stubs/ host).
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf {
    UPPER, LOWER
}
