// Stand-in for Minecraft's SimplePreparableReloadListener: prepare, then apply, on the calling thread.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    protected abstract T prepare(ResourceManager resourceManager, ProfilerFiller profiler);

    protected abstract void apply(T data, ResourceManager resourceManager, ProfilerFiller profiler);

    @Override
    public void onResourceManagerReload(ResourceManager manager) {
        apply(prepare(manager, ProfilerFiller.EMPTY), manager, ProfilerFiller.EMPTY);
    }
}
