// Stand-in for Touhou Little Maid's api.animation.IMagicCastingAnimationProvider.
package com.github.tartaricacid.touhoulittlemaid.api.animation;

import com.github.tartaricacid.touhoulittlemaid.api.entity.IMaid;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.builder.AnimationBuilder;

public interface IMagicCastingAnimationProvider {
    IMagicCastingState getMagicCastingState(IMaid maid);

    AnimationBuilder getAnimationBuilder(IMaid maid, IMagicCastingState state);

    int getPriority();
}
