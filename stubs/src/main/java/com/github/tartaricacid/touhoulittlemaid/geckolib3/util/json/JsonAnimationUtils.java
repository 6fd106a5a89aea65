// Stand-in for TLM's GeckoLib fork class JsonAnimationUtils (parses animations, renders nothing).
package com.github.tartaricacid.touhoulittlemaid.geckolib3.util.json;

import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.builder.Animation;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.builder.ILoopType;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.molang.MolangParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.server.ChainedJsonException;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

public final class JsonAnimationUtils {
    private JsonAnimationUtils() {
    }

    /** The entries of the file's "animations" object (empty when there is none). */
    public static Set<Map.Entry<String, JsonElement>> getAnimations(JsonObject json) {
        return json.has("animations") && json.get("animations").isJsonObject()
                ? json.getAsJsonObject("animations").entrySet() : Set.of();
    }

    public static Map.Entry<String, JsonElement> getAnimation(JsonObject json, String name) {
        JsonObject all = json.has("animations") && json.get("animations").isJsonObject()
                ? json.getAsJsonObject("animations") : new JsonObject();
        return new AbstractMap.SimpleEntry<>(name, all.get(name));
    }

    /** Reads "loop", "animation_length" (else the last keyframe time) and the "bones" object's names. */
    public static Animation deserializeJsonToAnimation(Map.Entry<String, JsonElement> element, MolangParser parser)
            throws ChainedJsonException {
        String name = element.getKey();
        if (element.getValue() == null || !element.getValue().isJsonObject())
            throw new ChainedJsonException("animation " + name + " is not an object");
        JsonObject json = element.getValue().getAsJsonObject();
        Animation animation = new Animation();
        animation.animationName = name;
        animation.loop = ILoopType.fromJson(json.get("loop"));
        double lastKeyframe = 0;
        JsonElement bones = json.get("bones");
        if (bones != null) {
            if (!bones.isJsonObject()) throw new ChainedJsonException("animation " + name + ": bones is not an object");
            for (Map.Entry<String, JsonElement> bone : bones.getAsJsonObject().entrySet()) {
                if (!bone.getValue().isJsonObject())
                    throw new ChainedJsonException("animation " + name + ": bone " + bone.getKey() + " is not an object");
                animation.boneNames.add(bone.getKey());
                for (JsonElement channel : bone.getValue().getAsJsonObject().asMap().values()) {
                    if (!channel.isJsonObject()) continue;
                    for (String time : channel.getAsJsonObject().keySet()) {
                        try {
                            lastKeyframe = Math.max(lastKeyframe, Double.parseDouble(time));
                        } catch (NumberFormatException e) {
                            throw new ChainedJsonException("animation " + name + ": bad keyframe time " + time, e);
                        }
                    }
                }
            }
        }
        JsonElement length = json.get("animation_length");
        try {
            // The length is kept in seconds as the file gives it, while GeckoLib 3's reader
            // converts animation_length to ticks at 20 per second.
            animation.animationLength = length == null ? lastKeyframe : length.getAsDouble();
        } catch (RuntimeException e) {
            throw new ChainedJsonException("animation " + name + ": bad animation_length", e);
        }
        return animation;
    }
}
