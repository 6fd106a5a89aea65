// Stand-in for Minecraft's ProfilerFiller (profiles nothing).
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    ProfilerFiller EMPTY = new ProfilerFiller() {
    };
}
