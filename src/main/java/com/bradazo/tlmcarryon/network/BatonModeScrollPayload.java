/*
 * A client-to-server packet holding one signed integer, which the server adds to the mode stored
 * on the command baton in the main hand. The codec writes and reads that integer as a VarInt. TYPE
 * is the id under which InitNetwork registers the payload.
 */
package com.bradazo.tlmcarryon.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * 指挥杆切换模式：客户端→服务端，
 * 服务端在玩家主手指挥杆上按 {@code direction} 调整模式。
 */
public record BatonModeScrollPayload(int direction) implements CustomPacketPayload {
    /**
     * Both sides build the same namespace and path, which the registered handler uses to match
     * incoming packets.
     */
    public static final Type<BatonModeScrollPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("touhoulittlemaidcarryon", "baton_mode_scroll"));

    public static final StreamCodec<FriendlyByteBuf, BatonModeScrollPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public BatonModeScrollPayload decode(FriendlyByteBuf buf) {
            // A VarInt keeps small values like a scroll step to one byte; negative values still
            // round-trip but take five bytes.
            return new BatonModeScrollPayload(buf.readVarInt());
        }

        @Override
        public void encode(FriendlyByteBuf buf, BatonModeScrollPayload payload) {
            buf.writeVarInt(payload.direction());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
