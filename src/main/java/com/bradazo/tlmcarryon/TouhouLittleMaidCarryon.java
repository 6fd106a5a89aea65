/*
 * Mod entry point whose constructor registers items, game-bus listeners and the server config.
 * Structure carrying is switched on only when Sable is present and its ticket registration
 * succeeds. If that setup throws anything, the error is logged and Sable is marked incompatible,
 * so entity carrying keeps working. A mod-bus listener adds the command baton to the tools
 * creative tab.
 */
package com.bradazo.tlmcarryon;

import com.bradazo.tlmcarryon.compat.SableCompat;
import com.bradazo.tlmcarryon.entity.carry.CarryInteractionHandler;
import com.bradazo.tlmcarryon.entity.carry.SableCarryManager;
import com.bradazo.tlmcarryon.init.InitItems;
import com.mojang.logging.LogUtils;

import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.slf4j.Logger;

@Mod(TouhouLittleMaidCarryon.MODID)
public class TouhouLittleMaidCarryon {
    public static final String MODID = "touhoulittlemaidcarryon";
    public static final Logger LOGGER = LogUtils.getLogger();

    public TouhouLittleMaidCarryon(IEventBus modEventBus, ModContainer modContainer) {
        InitItems.ITEMS.register(modEventBus);
        // Registers this instance so its @SubscribeEvent onServerStarting receives game-bus
        // events.
        NeoForge.EVENT_BUS.register(this);
        NeoForge.EVENT_BUS.register(new CarryInteractionHandler());
        if (SableCompat.available()) {
            // Throwable is caught rather than Exception so that linkage errors from a mismatched
            // Sable API are contained here too.
            try {
                SableCarryManager.ensureTicketRegistered();
                // Registering the class rather than an instance subscribes its static handlers,
                // and this only happens after ensureTicketRegistered returned without throwing.
                NeoForge.EVENT_BUS.register(SableCarryManager.class);
            } catch (Throwable t) {
                // Sable API 不兼容 — 只关掉方块/结构搬运，生物搬运仍正常工作
                LOGGER.error("[CarryOn] Sable API incompatible ({}: {}) — block/structure carrying disabled, entity carrying still works",
                        t.getClass().getSimpleName(), t.getMessage());
                SableCompat.markIncompatible();
            }
        }
        modEventBus.addListener(this::addCreative);
        // A SERVER-type config, so the values belong to the running server rather than to each
        // client install.
        modContainer.registerConfig(ModConfig.Type.SERVER, Config.SPEC);
    }

    private void addCreative(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            event.accept(InitItems.COMMAND_BATON);
        }
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LOGGER.info("Touhou Little Maid: Carry On - server starting");
    }
}
