// Stand-in for Minecraft's net.minecraft.core.particles.ParticleOptions (stubs/ host).
package net.minecraft.core.particles;

public interface ParticleOptions {
}
