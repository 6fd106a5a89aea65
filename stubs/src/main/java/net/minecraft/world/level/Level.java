// Stand-in for Minecraft's net.minecraft.world.level.Level (stubs/ host): block states by position (air where none),
// block entities, entities, game time; played sounds are kept for a caller to read.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final Map<UUID, Entity> entities = new LinkedHashMap<>();
    protected long gameTime;
    /** Host: every sound played, in order. */
    public final List<String> playedSounds = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.isClientSide = clientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public long getGameTime() {
        return gameTime;
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    /** Sets a state; the old block entity goes and the new block's own one is created. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockPos key = pos.immutable();
        // Any block entity here is replaced, even when the block stays the same; Minecraft keeps
        // the existing one when only the state of the same block changes.
        blockEntities.remove(key);
        if (state.isAir()) {
            blocks.remove(key);
        } else {
            blocks.put(key, state);
            BlockEntity be = state.getBlock().newBlockEntity(key, state);
            if (be != null) {
                blockEntities.put(key, be);
            }
        }
        // Flags are ignored and no neighbour or client updates happen; Minecraft honours the flags
        // and returns false when the state was already set.
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity be) {
        blockEntities.put(be.getBlockPos(), be);
    }

    public void removeBlockEntity(BlockPos pos) {
        blockEntities.remove(pos);
    }


    public boolean addFreshEntity(Entity entity) {
        // Always true and posts no join event, unlike a server level, where EntityJoinLevelEvent
        // can refuse the entity.
        entities.put(entity.getUUID(), entity);
        return true;
    }

    /** Host: takes an entity out of this level's list (the entity fires the leave event). */
    public void removeEntity(Entity entity) {
        entities.remove(entity.getUUID());
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        return entities.get(uuid);
    }


    public List<Entity> getEntities(@Nullable Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (e != except && e.getBoundingBox().intersects(area) && filter.test(e)) {
                out.add(e);
            }
        }
        return out;
    }

    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playedSounds.add(sound.location().toString());
    }

    public boolean noCollision(Entity entity, AABB box) {
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX - 1.0E-7, box.maxY - 1.0E-7, box.maxZ - 1.0E-7))) {
            // Any non-replaceable block counts as a full cube here and entities are ignored;
            // Minecraft tests the blocks' collision shapes, the world border and solid entities.
            if (!getBlockState(pos).canBeReplaced()) {
                return false;
            }
        }
        return true;
    }

    public boolean containsAnyLiquid(AABB box) {
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX - 1.0E-7, box.maxY - 1.0E-7, box.maxZ - 1.0E-7))) {
            if (getBlockState(pos).liquid()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "Level[" + dimension.location() + "]";
    }
}
