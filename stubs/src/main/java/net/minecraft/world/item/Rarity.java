// Stand-in for Minecraft's net.minecraft.world.item.Rarity (stubs/ host).
package net.minecraft.world.item;

public enum Rarity {
    COMMON, UNCOMMON, RARE, EPIC
}
