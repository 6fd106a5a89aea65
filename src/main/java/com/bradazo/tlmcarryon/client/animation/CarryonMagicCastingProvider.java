/*
 * Reports a looping casting state for a maid while she is carrying, so the maid animation system
 * plays the injected carry loop. getMagicCastingState triggers the animation injection before it
 * checks the carry state. getAnimationBuilder answers with the same looping clip whatever state it
 * is given.
 */
package com.bradazo.tlmcarryon.client.animation;

import com.github.tartaricacid.touhoulittlemaid.api.animation.IMagicCastingAnimationProvider;
import com.github.tartaricacid.touhoulittlemaid.api.animation.IMagicCastingState;
import com.github.tartaricacid.touhoulittlemaid.api.entity.IMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.builder.AnimationBuilder;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.builder.ILoopType;
import com.bradazo.tlmcarryon.client.event.CarryonAnimationEvents;
import com.bradazo.tlmcarryon.entity.carry.CarryHelper;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * 女仆携带时的施法态动画提供者。
 *
 * 女仆正在携带时返回 CASTING 状态，并播放循环的携带动画；
 * 首次查询状态时把携带动画注入 GeckoLibCache。
 */
@OnlyIn(Dist.CLIENT)
public class CarryonMagicCastingProvider implements IMagicCastingAnimationProvider {

    @Override
    public IMagicCastingState getMagicCastingState(IMaid maid) {
        // Runs on every query. After the first successful injection it returns after a single
        // volatile flag check, so repeated calls cost little.
        CarryonAnimationEvents.injectOnce();
        // 以物理态为唯一判据：女仆正在携带 → CASTING 进入循环动画。
        if (isMaidCarrying(maid)) {
            return new SimpleMagicCastingState(IMagicCastingState.CastingPhase.CASTING, false);
        }
        // Null means this provider offers no casting state for a maid who is not carrying.
        return null;
    }

    @Override
    public AnimationBuilder getAnimationBuilder(IMaid maid, IMagicCastingState state) {
        return new AnimationBuilder()
                .addAnimation(CarryonAnimationEvents.LOOP_ANIMATION_KEY, ILoopType.EDefaultLoopTypes.LOOP);
    }

    @Override
    public int getPriority() {
        return 200;
    }

    private static boolean isMaidCarrying(IMaid maid) {
        // Only an EntityMaid can be checked; any other IMaid counts as not carrying.
        if (maid.asEntity() instanceof EntityMaid m) {
            return CarryHelper.isCarrying(m);
        }
        return false;
    }
}
