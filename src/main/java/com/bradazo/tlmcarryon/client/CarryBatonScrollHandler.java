/*
 * Turns sneak plus mouse wheel into a one-step baton mode change sent to the server as
 * BatonModeScrollPayload. This applies only while the main hand holds the command baton and no
 * screen is open. The scroll event is cancelled only when a request is sent, so the wheel does not
 * also move the hotbar selection.
 */
package com.bradazo.tlmcarryon.client;

import com.bradazo.tlmcarryon.TouhouLittleMaidCarryon;
import com.bradazo.tlmcarryon.item.CommandBatonItem;
import com.bradazo.tlmcarryon.network.BatonModeScrollPayload;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 滚轮输入只在客户端可见——在此捕获潜行 + 滚轮并发送给服务端切换指挥棒模式。
 */
@EventBusSubscriber(modid = TouhouLittleMaidCarryon.MODID, bus = EventBusSubscriber.Bus.GAME,
        value = Dist.CLIENT)
public final class CarryBatonScrollHandler {
    @SubscribeEvent
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.screen != null) {
            return;
        }
        if (!mc.player.isShiftKeyDown()) {
            return;
        }
        if (!(mc.player.getMainHandItem().getItem() instanceof CommandBatonItem)) {
            return;
        }
        // A zero vertical delta, such as a horizontal-only scroll, sends nothing and leaves the
        // event untouched; only the sign is sent, so a large delta still moves one step.
        if (event.getScrollDeltaY() != 0.0) {
            event.setCanceled(true);
            // 滚轮向上 = 正 = +1，向下 = 负 = -1
            int direction = event.getScrollDeltaY() > 0 ? 1 : -1;
            PacketDistributor.sendToServer(new BatonModeScrollPayload(direction));
        }
    }

    private CarryBatonScrollHandler() {
    }
}
