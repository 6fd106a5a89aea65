// Stand-in for Minecraft's net.minecraft.world.level.block.Block: a block kind with its properties.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    final float destroySpeed;
    final SoundType soundType;
    boolean replaceable;
    boolean liquid;
    private final List<Property<?>> properties;
    private final BlockState defaultState;
    @Nullable
    private BiFunction<BlockPos, BlockState, BlockEntity> blockEntityFactory;
    @Nullable
    Item item;

    public Block(float destroySpeed, SoundType soundType, Property<?>... properties) {
        this.destroySpeed = destroySpeed;
        this.soundType = soundType;
        this.properties = List.of(properties);
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : properties) {
            values.put(p, p.getPossibleValues().iterator().next());
        }
        this.defaultState = new BlockState(this, values);
    }

    /** Host: grass, water and air can be replaced by a placed block. */
    public Block replaceable() {
        this.replaceable = true;
        return this;
    }

    public Block liquid() {
        this.liquid = true;
        return replaceable();
    }

    public Block withBlockEntity(BiFunction<BlockPos, BlockState, BlockEntity> factory) {
        this.blockEntityFactory = factory;
        return this;
    }

    public float getDestroySpeed() {
        return destroySpeed;
    }

    public boolean isReplaceable() {
        return replaceable;
    }

    public boolean isLiquid() {
        return liquid;
    }

    public SoundType getSoundType() {
        return soundType;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public List<Property<?>> getProperties() {
        return properties;
    }

    public boolean hasBlockEntity() {
        return blockEntityFactory != null;
    }

    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return blockEntityFactory == null ? null : blockEntityFactory.apply(pos.immutable(), state);
    }

    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos,
                                           @Nullable BlockEntity blockEntity, @Nullable Entity entity, ItemStack tool) {
        Item drop = state.getBlock().item;
        // Drops one of the block's own item whatever the tool, entity or block entity, unlike
        // Minecraft, which rolls the block's loot table.
        if (drop == null || state.getBlock().destroySpeed < 0) {
            return new ArrayList<>();
        }
        return new ArrayList<>(List.of(new ItemStack(drop)));
    }

    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        if (!stack.isEmpty()) {
            // Spawns the item at a fixed point in the block with no random offset and no check of
            // the client side or the block-drop game rule, unlike Minecraft, which jitters the
            // spawn point.
            level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.25, pos.getZ() + 0.5, stack));
        }
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
