// Stand-in for Touhou Little Maid's MagicCastingAnimationManager: asks providers, highest priority first, for a maid's casting state.
package com.github.tartaricacid.touhoulittlemaid.client.animation.gecko.magic;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import com.github.tartaricacid.touhoulittlemaid.api.animation.IMagicCastingAnimationProvider;
import com.github.tartaricacid.touhoulittlemaid.api.animation.IMagicCastingState;
import com.github.tartaricacid.touhoulittlemaid.api.entity.IMaid;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.builder.AnimationBuilder;

public class MagicCastingAnimationManager {
    /** Host: the registered providers. */
    public static final List<IMagicCastingAnimationProvider> PROVIDERS = new ArrayList<>();

    public void register(IMagicCastingAnimationProvider provider) {
        PROVIDERS.add(provider);
        PROVIDERS.sort(Comparator.comparingInt(IMagicCastingAnimationProvider::getPriority).reversed());
    }

    /** Host: the animation the maid plays now, or null when no provider reports a state. */
    @Nullable
    public static AnimationBuilder getAnimation(IMaid maid) {
        for (IMagicCastingAnimationProvider provider : PROVIDERS) {
            IMagicCastingState state = provider.getMagicCastingState(maid);
            if (state != null && !state.isCancelled()) {
                return provider.getAnimationBuilder(maid, state);
            }
        }
        return null;
    }
}
