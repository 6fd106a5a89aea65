// Stand-in for Minecraft's ResourceManager: resources come from the classpath.
package net.minecraft.server.packs.resources;

public interface ResourceManager {
    ResourceManager CLASSPATH = new ResourceManager() {
    };
}
