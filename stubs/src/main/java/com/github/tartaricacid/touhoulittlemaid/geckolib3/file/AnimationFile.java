// Stand-in for TLM's GeckoLib fork class AnimationFile (parses animations, renders nothing).
package com.github.tartaricacid.touhoulittlemaid.geckolib3.file;

import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.builder.Animation;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnimationFile {
    private final Map<String, Animation> animations = new LinkedHashMap<>();

    public Map<String, Animation> animations() {
        return animations;
    }

    public Animation getAnimation(String name) {
        return animations.get(name);
    }

    public void putAnimation(String name, Animation animation) {
        animations.put(name, animation);
    }
}
