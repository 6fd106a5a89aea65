// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity: hands, body yaw, brain, death.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public class LivingEntity extends Entity {
    public float yBodyRot;
    private ItemStack mainHand = ItemStack.EMPTY;
    private ItemStack offHand = ItemStack.EMPTY;
    private float health = 20.0F;
    private final Brain<?> brain = new Brain<>();

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public Brain<?> getBrain() {
        return brain;
    }

    /**
     * Does nothing here; Minecraft starts the arm-swing animation.
     */
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? mainHand : offHand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            mainHand = stack;
        } else {
            offHand = stack;
        }
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public void swing(InteractionHand hand) {
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0;
    }

    public boolean isDeadOrDying() {
        return health <= 0;
    }

    /** Death: LivingDeathEvent (cancellable), then removal as KILLED. */
    public void die() {
        // Removes at once with no loot; Minecraft's die takes a DamageSource and removal waits for
        // the death animation.
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this)).isCanceled()) {
            return;
        }
        health = 0;
        remove(RemovalReason.KILLED);
    }

    @Override
    public void setYRot(float yRot) {
        super.setYRot(yRot);
        yBodyRot = yRot;
    }
}
