// Stand-in for TLM's GeckoLib fork class AnimationBuilder (parses animations, renders nothing).
package com.github.tartaricacid.touhoulittlemaid.geckolib3.core.builder;

import java.util.ArrayList;
import java.util.List;

public class AnimationBuilder {
    public record RawAnimation(String animationName, ILoopType loopType) {}

    private final List<RawAnimation> animationList = new ArrayList<>();

    public AnimationBuilder addAnimation(String animationName, ILoopType loopType) {
        animationList.add(new RawAnimation(animationName, loopType));
        return this;
    }

    public List<RawAnimation> getRawAnimationList() {
        return animationList;
    }
}
