// Stand-in for Minecraft's PreparableReloadListener: run on each client resource reload.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    void onResourceManagerReload(ResourceManager manager);
}
