// Stand-in for Touhou Little Maid's com.github.tartaricacid.touhoulittlemaid.api.event.MaidAndItemTransformEvent.
package com.github.tartaricacid.touhoulittlemaid.api.event;

import net.minecraft.nbt.CompoundTag;
import net.neoforged.bus.api.Event;

public abstract class MaidAndItemTransformEvent extends Event {
    private final CompoundTag data;

    protected MaidAndItemTransformEvent(CompoundTag data) {
        this.data = data;
    }

    public CompoundTag getData() {
        return data;
    }

    public static class ToItem extends MaidAndItemTransformEvent {
        public ToItem(CompoundTag data) {
            super(data);
        }
    }

    public static class ToMaid extends MaidAndItemTransformEvent {
        public ToMaid(CompoundTag data) {
            super(data);
        }
    }
}
