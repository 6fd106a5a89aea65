// Stand-in for Touhou Little Maid's api.animation.IMagicCastingState.
package com.github.tartaricacid.touhoulittlemaid.api.animation;

public interface IMagicCastingState {
    CastingPhase getCurrentPhase();

    boolean isCancelled();

    void setCancelled(boolean cancelled);

    enum CastingPhase {
        CASTING
    }
}
