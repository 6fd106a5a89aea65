// Stand-in for Minecraft's net.minecraft.core.particles.ParticleTypes (particles are counted, not drawn).
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final ParticleOptions PORTAL = new ParticleOptions() {
        @Override
        public String toString() {
            return "minecraft:portal";
        }
    };
    public static final ParticleOptions ITEM_SLIME = new ParticleOptions() {
        @Override
        public String toString() {
            return "minecraft:item_slime";
        }
    };

    private ParticleTypes() {
    }
}
