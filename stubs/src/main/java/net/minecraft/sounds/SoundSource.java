// Stand-in for Minecraft's net.minecraft.sounds.SoundSource (stubs/ host).
package net.minecraft.sounds;

public enum SoundSource {
    MASTER, BLOCKS, NEUTRAL, PLAYERS, AMBIENT
}
