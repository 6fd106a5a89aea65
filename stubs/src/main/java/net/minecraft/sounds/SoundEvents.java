// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents: the sounds the mod and host play.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent ARMADILLO_SCUTE_DROP = of("entity.armadillo.scute_drop");
    public static final SoundEvent STONE_BREAK = of("block.stone.break");
    public static final SoundEvent STONE_PLACE = of("block.stone.place");
    public static final SoundEvent WOOD_BREAK = of("block.wood.break");
    public static final SoundEvent WOOD_PLACE = of("block.wood.place");
    public static final SoundEvent GRASS_BREAK = of("block.grass.break");
    public static final SoundEvent GRASS_PLACE = of("block.grass.place");

    private static SoundEvent of(String path) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(path));
    }

    private SoundEvents() {
    }
}
