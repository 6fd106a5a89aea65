// Stand-in for Minecraft's net.minecraft.core.component.DataComponentType (stubs/ host).
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {
}
