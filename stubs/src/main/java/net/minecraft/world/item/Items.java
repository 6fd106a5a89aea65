// Stand-in for Minecraft's net.minecraft.world.item.Items: plain items the stand-in world uses.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item APPLE = register("minecraft:apple");
    public static final Item DIAMOND = register("minecraft:diamond");
    /**
     * Not in Minecraft's Items; registered here under a non-vanilla namespace.
     */
    public static final Item SUPER_GLUE = register("create:super_glue");

    private static Item register(String id) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.parse(id), new Item(new Item.Properties()));
    }

    private Items() {
    }
}
