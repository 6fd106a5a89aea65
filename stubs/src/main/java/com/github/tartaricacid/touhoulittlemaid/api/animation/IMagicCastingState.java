// Stand-in for Touhou Little Maid's api.animation.IMagicCastingState (stubs/ host).
package com.github.tartaricacid.touhoulittlemaid.api.animation;

public interface IMagicCastingState {
    CastingPhase getCurrentPhase();

    boolean isCancelled();

    void setCancelled(boolean cancelled);

    enum CastingPhase {
        NONE, START, CASTING, END
    }
}
