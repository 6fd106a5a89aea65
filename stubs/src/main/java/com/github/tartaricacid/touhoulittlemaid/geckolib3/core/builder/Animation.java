// Stand-in for TLM's GeckoLib fork class Animation (parses animations, renders nothing).
package com.github.tartaricacid.touhoulittlemaid.geckolib3.core.builder;

import java.util.ArrayList;
import java.util.List;

public class Animation {
    public String animationName;
    public double animationLength;
    public ILoopType loop = ILoopType.EDefaultLoopTypes.PLAY_ONCE;
    /** Host: the names of the bones the animation moves (in file order). */
    public final List<String> boneNames = new ArrayList<>();
}
