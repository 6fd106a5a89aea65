/*
 * Registers the mod's network payloads on the mod event bus, which here means the baton mode
 * scroll sent from client to server. Its handler runs on the main thread through enqueueWork. It
 * adds the payload's direction to the main-hand baton's mode, then reports the resulting mode to
 * the player in the action bar.
 */
package com.bradazo.tlmcarryon.network;

import com.bradazo.tlmcarryon.TouhouLittleMaidCarryon;
import com.bradazo.tlmcarryon.item.CommandBatonItem;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * 网络包注册（MOD 总线）：指挥杆切模式（客户端→服务端）。
 */
@EventBusSubscriber(modid = TouhouLittleMaidCarryon.MODID, bus = EventBusSubscriber.Bus.MOD)
public final class InitNetwork {
    private InitNetwork() {}

    @SubscribeEvent
    private static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // The string "1" is this registrar's protocol version, and client and server must register
        // matching versions.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(BatonModeScrollPayload.TYPE, BatonModeScrollPayload.STREAM_CODEC, (payload, context) ->
                context.enqueueWork(() -> {
                    if (context.player() == null) {
                        return;
                    }
                    // Only the main hand is checked, so a baton held in the off hand is ignored.
                    ItemStack stack = context.player().getMainHandItem();
                    if (stack.getItem() instanceof CommandBatonItem) {
                        // The requested mode is the current mode plus direction, so mode 1 with
                        // direction 1 asks for 2. Any clamping or wrapping is left to setMode, and
                        // the message re-reads getMode so it shows the value actually stored.
                        CommandBatonItem.setMode(stack, CommandBatonItem.getMode(stack) + payload.direction());
                        // The mode number is appended to the tooltip key, so every mode needs a
                        // translation key ending in its number. The true flag sends the message to
                        // the action bar.
                        context.player().displayClientMessage(
                                Component.translatable("message.touhoulittlemaidcarryon.baton.mode_switch",
                                        Component.translatable("tooltip.touhoulittlemaidcarryon.baton.mode."
                                                + CommandBatonItem.getMode(stack))), true);
                    }
                })
        );
    }
}
