// Stand-in for Minecraft's MultiBufferSource: records the boxes drawn into each render type.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.AABB;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        /** Host: boxes drawn and flushed by endBatch, per render type. */
        public final Map<RenderType, List<AABB>> drawn = new HashMap<>();
        private final Map<RenderType, List<AABB>> pending = new HashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            List<AABB> boxes = pending.computeIfAbsent(type, t -> new ArrayList<>());
            return (box, r, g, b, a) -> boxes.add(box);
        }

        public void endBatch(RenderType type) {
            List<AABB> boxes = pending.remove(type);
            if (boxes != null) {
                drawn.computeIfAbsent(type, t -> new ArrayList<>()).addAll(boxes);
            }
        }
    }
}
