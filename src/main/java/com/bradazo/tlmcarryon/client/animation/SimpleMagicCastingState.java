/*
 * Pairs a fixed phase with a mutable cancelled flag. The carry provider creates a new instance for
 * each query, so setting cancelled changes only that instance.
 */
package com.bradazo.tlmcarryon.client.animation;

import com.github.tartaricacid.touhoulittlemaid.api.animation.IMagicCastingState;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * 简单的 IMagicCastingState 实现，持有 phase 与 cancelled 标志。
 */
@OnlyIn(Dist.CLIENT)
public class SimpleMagicCastingState implements IMagicCastingState {

    private final CastingPhase phase;
    /**
     * Not final, because setCancelled can change it after construction.
     */
    private boolean cancelled;

    public SimpleMagicCastingState(CastingPhase phase, boolean cancelled) {
        this.phase = phase;
        this.cancelled = cancelled;
    }

    @Override
    public CastingPhase getCurrentPhase() {
        return phase;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
