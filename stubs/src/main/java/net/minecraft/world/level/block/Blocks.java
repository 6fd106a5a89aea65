// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks: the blocks the stand-in world uses.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public final class Blocks {
    public static final Block AIR = register("air", new Block(0F, SoundType.STONE).replaceable(), false);
    public static final Block STONE = register("stone", new Block(1.5F, SoundType.STONE), true);
    public static final Block BEDROCK = register("bedrock", new Block(-1F, SoundType.STONE), true);
    public static final Block OAK_PLANKS = register("oak_planks", new Block(2F, SoundType.WOOD), true);
    public static final Block WATER = register("water", new Block(100F, SoundType.STONE).liquid(), false);
    public static final Block SHORT_GRASS = register("short_grass", new Block(0F, SoundType.GRASS).replaceable(), false);
    public static final Block OAK_DOOR = register("oak_door", new Block(3F, SoundType.WOOD,
            BlockStateProperties.DOUBLE_BLOCK_HALF, BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.OPEN), true);
    public static final Block RED_BED = register("red_bed", new Block(0.2F, SoundType.WOOD,
            BlockStateProperties.BED_PART, BlockStateProperties.HORIZONTAL_FACING), true);
    public static final Block CHEST = register("chest", new ChestBlock(), true);

    /** Host: registers a block and, when asked, its block item under the same id. */
    public static Block register(String id, Block block, boolean withItem) {
        ResourceLocation location = ResourceLocation.parse(id);
        BuiltInRegistries.BLOCK.register(location, block);
        if (withItem) {
            // The item is a plain Item, not a BlockItem as in Minecraft, so it knows nothing of
            // its block; the only link is the block's item field.
            block.item = BuiltInRegistries.ITEM.register(location, new Item(new Item.Properties()));
        }
        return block;
    }

    private Blocks() {
    }
}
