/*
 * Overrides where a maid places a passenger, but only when that passenger is the entity
 * CarryHelper reports she is carrying. For that entity the riding position becomes the maid's
 * position raised by RIDER_HEAD_OFFSET_Y. Every other entity and passenger falls through to the
 * vanilla calculation, because the callback is left uncancelled.
 */
package com.bradazo.tlmcarryon.mixin;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.bradazo.tlmcarryon.entity.carry.CarryHelper;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 当 passenger 是女仆扛着的 carried entity 时，骑乘位置返回女仆头顶，
 * 其他 passenger 走原版算法。
 */
@Mixin(Entity.class)
public class EntityRiderPositionMixin {

    /**
     * Height in blocks above the maid's position. For example, a maid at y=64.0 puts the carried
     * entity at y=65.65.
     */
    private static final double RIDER_HEAD_OFFSET_Y = 1.65D;

    @Inject(method = "getPassengerRidingPosition", at = @At("HEAD"), cancellable = true)
    private void touhoulittlemaidcarryon$maidHeadRidingPosition(Entity passenger, CallbackInfoReturnable<Vec3> cir) {
        Entity self = (Entity) (Object) this;
        if (!(self instanceof EntityMaid maid)) {
            return;
        }
        // The comparison is by identity, so only the exact carried instance is repositioned.
        if (passenger != CarryHelper.getCarriedEntity(maid)) {
            return;
        }
        cir.setReturnValue(self.position().add(0D, RIDER_HEAD_OFFSET_Y, 0D));
    }
}
