// Stand-in for TLM's GeckoLib fork class ILoopType (parses animations, renders nothing).
package com.github.tartaricacid.touhoulittlemaid.geckolib3.core.builder;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.Locale;

public interface ILoopType {
    enum EDefaultLoopTypes implements ILoopType {
        LOOP, PLAY_ONCE, HOLD_ON_LAST_FRAME;
    }

    /** GeckoLib's "loop" field: true / false / "loop" / "play_once" / "hold_on_last_frame"; absent = PLAY_ONCE. */
    static ILoopType fromJson(JsonElement json) {
        if (json == null || !json.isJsonPrimitive()) return EDefaultLoopTypes.PLAY_ONCE;
        JsonPrimitive p = json.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean() ? EDefaultLoopTypes.LOOP : EDefaultLoopTypes.PLAY_ONCE;
        String s = p.getAsString();
        if ("true".equals(s)) return EDefaultLoopTypes.LOOP;
        try {
            return EDefaultLoopTypes.valueOf(s.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return EDefaultLoopTypes.PLAY_ONCE;
        }
    }
}
