// Stand-in for Minecraft's net.minecraft.world.entity.item.ItemEntity: a dropped stack.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    public static final EntityType<ItemEntity> TYPE = EntityType.register("item", null, 0.25F, 0.25F);
    private final ItemStack stack;

    /**
     * Minecraft also gives the dropped item a small random velocity here.
     */
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(TYPE, level);
        setPos(x, y, z);
        this.stack = stack;
    }

    public ItemStack getItem() {
        return stack;
    }
}
