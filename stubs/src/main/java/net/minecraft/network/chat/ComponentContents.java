// Stand-in for Minecraft's net.minecraft.network.chat.ComponentContents (stubs/ host, not the real class).
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The contents' text, translated. */
    String resolve();
}
