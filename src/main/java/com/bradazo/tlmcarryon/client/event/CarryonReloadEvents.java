/*
 * Registers a reload listener on the client's mod event bus. Its apply step re-runs the carry
 * animation injection after every resource reload. The prepare step has no work to do, so no data
 * passes between the two steps.
 */
package com.bradazo.tlmcarryon.client.event;

import com.bradazo.tlmcarryon.TouhouLittleMaidCarryon;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;

/**
 * 资源重载后重新把 winefox.carryon.animation.json 注入 GeckoLibCache。
 */
@EventBusSubscriber(modid = TouhouLittleMaidCarryon.MODID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CarryonReloadEvents {

    @SubscribeEvent
    public static void onRegisterClientReloadListeners(RegisterClientReloadListenersEvent event) {
        TouhouLittleMaidCarryon.LOGGER.info("[CarryOn] registering post-reload animation injector");
        event.registerReloadListener(new InjectReloadListener());
    }

    /**
     * 资源重载回调：prepare 不做任何事，apply 阶段重新注入动画。
     */
    private static final class InjectReloadListener extends SimplePreparableReloadListener<Object> {

        @Override
        protected Object prepare(ResourceManager resourceManager, ProfilerFiller profiler) {
            // Null is the prepared data, and apply ignores it.
            return null;
        }

        @Override
        protected void apply(Object data, ResourceManager resourceManager, ProfilerFiller profiler) {
            // Apply runs after the preparation stage on the game thread, so the injection happens
            // once the reload's preparation is finished.
            CarryonAnimationEvents.injectAfterReload();
        }
    }

    private CarryonReloadEvents() {
    }
}
