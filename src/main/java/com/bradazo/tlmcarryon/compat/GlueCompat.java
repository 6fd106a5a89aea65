/*
 * Finds blocks held together by Create or Simulated glue entities, captures those glue entities as
 * NBT, and spawns copies at new positions. collectGlueGroup grows a block group outward from a
 * start block. collectGlueEntities picks the glues that lie wholly on that group, and
 * discardCollected removes them from the world. writeGlueTag and readGlueTag move them through a
 * tag, and respawnGlueEntities places them again through two position transforms. Both collecting
 * methods return a start-only or empty result when neither mod is loaded.
 */
package com.bradazo.tlmcarryon.compat;

import com.bradazo.tlmcarryon.Config;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.UnaryOperator;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

/**
 * Optional Simulated / Create glue compatibility.
 *
 * <p>The core carry-on flow must work without either mod loaded. All glue entity classes are
 * referenced by registry id only, so no Create/Simulated classes are loaded unless a glue entity
 * type is actually present.</p>
 */
public final class GlueCompat {
    /**
     * Glue types are matched by registry id, so this code never references either mod's classes.
     */
    private static final Set<ResourceLocation> GLUE_ENTITY_IDS = Set.of(
            ResourceLocation.parse("create:super_glue"),
            ResourceLocation.parse("simulated:honey_glue")
    );

    private GlueCompat() {
    }

    public static boolean glueModsLoaded() {
        return ModList.get().isLoaded("create") || ModList.get().isLoaded("simulated");
    }

    public static boolean isGlueEntity(Entity entity) {
        // Dead glue entities are ignored, so glue that has already been discarded does not count.
        return entity != null
                && entity.isAlive()
                && GLUE_ENTITY_IDS.contains(EntityType.getKey(entity.getType()));
    }

    public static List<BlockPos> collectGlueGroup(Level level, BlockPos start) {
        List<BlockPos> result = new ArrayList<>();
        result.add(start.immutable());

        // Without either mod, the group is just the start block.
        if (!glueModsLoaded()) {
            return result;
        }

        List<Entity> glues = queryGlues(level, start);
        if (glues.isEmpty()) {
            return result;
        }

        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> visited = new HashSet<>();
        // The cap includes the start block, so a cap of 1 yields only the start.
        int maxGroup = Config.GLUE_GROUP_MAX_BLOCKS.get();

        queue.add(start.immutable());
        visited.add(start.immutable());

        while (!queue.isEmpty() && result.size() < maxGroup) {
            BlockPos cur = queue.poll();
            for (Direction d : Direction.values()) {
                BlockPos next = cur.relative(d);
                // Each neighbour is marked visited before the air test, so air cells and blocks
                // already seen are skipped without a second look.
                if (!visited.add(next) || level.getBlockState(next).isAir()) {
                    continue;
                }
                // The size is checked again because a single pass over the six directions can fill
                // the group.
                if (result.size() < maxGroup && glueConnects(glues, cur, next)) {
                    result.add(next.immutable());
                    queue.add(next);
                }
            }
        }

        return result;
    }

    /**
     * One glue must cover both block centres. For a glue box spanning x 0 to 2 and y, z 0 to 1,
     * blocks (0,0,0) and (1,0,0) have centres at x 0.5 and 1.5, both inside the box, so they
     * connect.
     */
    private static boolean glueConnects(List<Entity> glues, BlockPos a, BlockPos b) {
        Vec3 ca = Vec3.atCenterOf(a);
        Vec3 cb = Vec3.atCenterOf(b);
        for (Entity glue : glues) {
            AABB box = glue.getBoundingBox();
            if (box.contains(ca) && box.contains(cb)) {
                return true;
            }
        }
        return false;
    }

    private static List<Entity> queryGlues(Level level, BlockPos start) {
        List<Entity> glues = new ArrayList<>();
        // The unit box of the start block, grown by the configured radius on every side.
        AABB area = new AABB(start).inflate(Config.GLUE_QUERY_RADIUS.get());
        for (Entity e : level.getEntities((Entity) null, area, GlueCompat::isGlueEntity)) {
            glues.add(e);
        }
        return glues;
    }

    /**
     * source is the live entity when the glue is captured from the world, and null when the entry
     * is rebuilt from NBT; discardCollected relies on this.
     */
    public record GlueEntry(CompoundTag entityTag, AABB worldBounds, @Nullable Entity source) {
        public GlueEntry(CompoundTag entityTag, AABB worldBounds) {
            this(entityTag, worldBounds, null);
        }
    }

    public static List<GlueEntry> collectGlueEntities(Level level, Iterable<BlockPos> group) {
        List<GlueEntry> out = new ArrayList<>();
        // Entity capture runs only on a server level.
        if (!glueModsLoaded() || !(level instanceof ServerLevel serverLevel)) {
            return out;
        }

        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;

        for (BlockPos pos : group) {
            minX = Math.min(minX, pos.getX());
            minY = Math.min(minY, pos.getY());
            minZ = Math.min(minZ, pos.getZ());
            maxX = Math.max(maxX, pos.getX());
            maxY = Math.max(maxY, pos.getY());
            maxZ = Math.max(maxZ, pos.getZ());
        }

        // Block coordinates are lower corners, so the upper side needs +1 to cover the block and
        // +1 more for the margin. A single block at (0,0,0) gives a search box from -1 to 2 on
        // each axis.
        AABB area = new AABB(minX - 1, minY - 1, minZ - 1, maxX + 2, maxY + 2, maxZ + 2);
        Set<BlockPos> groupSet = new HashSet<>();
        for (BlockPos pos : group) {
            groupSet.add(pos.immutable());
        }

        for (Entity glue : serverLevel.getEntities((Entity) null, area, GlueCompat::isGlueEntity)) {
            AABB box = glue.getBoundingBox();
            boolean servesGroup = false;
            boolean escapesGroup = false;

            // The small offset stops a box that ends exactly on a block boundary from counting the
            // next block. A maxX of 4.0 gives a last x of 3, while 4.2 gives 4.
            for (int x = (int) Math.floor(box.minX); x <= (int) Math.floor(box.maxX - 1.0e-7); x++) {
                for (int y = (int) Math.floor(box.minY); y <= (int) Math.floor(box.maxY - 1.0e-7); y++) {
                    for (int z = (int) Math.floor(box.minZ); z <= (int) Math.floor(box.maxZ - 1.0e-7); z++) {
                        BlockPos pos = new BlockPos(x, y, z);
                        if (level.getBlockState(pos).isAir()) {
                            continue;
                        }
                        if (groupSet.contains(pos)) {
                            servesGroup = true;
                        } else {
                            escapesGroup = true;
                        }
                    }
                }
            }

            // A glue is kept only if it touches at least one group block and no non-air block
            // outside the group. Glue that is shared with blocks left behind therefore stays in
            // the world.
            if (servesGroup && !escapesGroup) {
                CompoundTag tag = new CompoundTag();
                // respawnGlueEntities later loads this saved tag. The bounding box is kept
                // separately, in world coordinates.
                glue.save(tag);
                out.add(new GlueEntry(tag, box, glue));
            }
        }

        return out;
    }

    public static void discardCollected(List<GlueEntry> glues) {
        for (GlueEntry glue : glues) {
            // Entries with no source, such as those from readGlueTag, and glues already removed
            // are skipped.
            if (glue.source() != null && glue.source().isAlive()) {
                glue.source().discard();
            }
        }
    }

    /**
     * Replaces any earlier list under this key. Each entry holds the entity tag plus the box
     * corners as From and To lists of three doubles.
     */
    public static void writeGlueTag(CompoundTag userData, List<GlueEntry> glues) {
        ListTag list = new ListTag();
        for (GlueEntry glue : glues) {
            CompoundTag entry = new CompoundTag();
            entry.put("Entity", glue.entityTag());
            entry.put("From", writeVec(glue.worldBounds().minX, glue.worldBounds().minY, glue.worldBounds().minZ));
            entry.put("To", writeVec(glue.worldBounds().maxX, glue.worldBounds().maxY, glue.worldBounds().maxZ));
            list.add(entry);
        }
        userData.put("TlmCarryGlue", list);
    }

    public static void writeAssemblyAnchor(CompoundTag userData, BlockPos anchor) {
        // Stored as a packed long; readAssemblyAnchor unpacks it with BlockPos.of.
        userData.putLong("TlmCarryAssemblyAnchor", anchor.asLong());
    }

    @Nullable
    public static BlockPos readAssemblyAnchor(CompoundTag userData) {
        if (userData == null || !userData.contains("TlmCarryAssemblyAnchor")) {
            return null;
        }
        return BlockPos.of(userData.getLong("TlmCarryAssemblyAnchor"));
    }

    public static List<GlueEntry> readGlueTag(CompoundTag userData) {
        List<GlueEntry> out = new ArrayList<>();
        if (userData == null || !userData.contains("TlmCarryGlue", Tag.TAG_LIST)) {
            return out;
        }
        ListTag list = userData.getList("TlmCarryGlue", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            ListTag fromTag = entry.getList("From", Tag.TAG_DOUBLE);
            ListTag toTag = entry.getList("To", Tag.TAG_DOUBLE);
            // getList returns an empty list when the key is absent or holds another type, so such
            // entries fail the size test and are dropped.
            if (fromTag.size() < 3 || toTag.size() < 3) {
                continue;
            }
            CompoundTag entityTag = entry.getCompound("Entity");
            Vec3 from = readVec(fromTag);
            Vec3 to = readVec(toTag);
            out.add(new GlueEntry(entityTag, new AABB(from, to)));
        }
        return out;
    }

    public static void respawnGlueEntities(ServerLevel level,
                                           List<GlueEntry> glues,
                                           UnaryOperator<Vec3> transform,
                                           UnaryOperator<Vec3> placeTransform) {
        for (GlueEntry glue : glues) {
            // The stored world box is first mapped by transform, and the result is then mapped by
            // placeTransform.
            AABB plotBounds = transformAABB(glue.worldBounds(), transform);
            AABB newBounds = transformAABB(plotBounds, placeTransform);

            // Copied so the stored entry stays unchanged and can be respawned again.
            CompoundTag tag = glue.entityTag().copy();
            // Pos is zeroed here, and the real position is set in the load callback below. From
            // and To are replaced with the new box.
            tag.put("Pos", writeVec(0, 0, 0));
            tag.put("From", writeVec(newBounds.minX, newBounds.minY, newBounds.minZ));
            tag.put("To", writeVec(newBounds.maxX, newBounds.maxY, newBounds.maxZ));
            // Removing UUID lets the loaded entity keep a new random id instead of the saved one.
            // Removing Air, Fire and Invulnerable lets those fields take their default values.
            tag.remove("UUID");
            tag.remove("Air");
            tag.remove("Fire");
            tag.remove("Invulnerable");

            Entity spawned = EntityType.loadEntityRecursive(tag, level, entity -> {
                entity.setPos(
                        newBounds.getCenter().x,
                        newBounds.minY,
                        newBounds.getCenter().z
                );
                return entity;
            });

            // A tag that cannot be loaded yields null, and that glue is skipped without particles.
            if (spawned != null) {
                level.addFreshEntity(spawned);
                Vec3 center = newBounds.getCenter();
                level.sendParticles(
                        ParticleTypes.ITEM_SLIME,
                        center.x, center.y, center.z,
                        4,
                        0.2, 0.2, 0.2,
                        0.0
                );
            }
        }
    }

    /**
     * Only the two corners are mapped, and then min and max are taken again on each axis, because
     * a transform that flips an axis can swap them. Corners (0,0,0) and (1,2,1) mapped to (0,0,0)
     * and (-1,2,1) give x from -1 to 0.
     */
    private static AABB transformAABB(AABB box, UnaryOperator<Vec3> transform) {
        Vec3 a = transform.apply(new Vec3(box.minX, box.minY, box.minZ));
        Vec3 b = transform.apply(new Vec3(box.maxX, box.maxY, box.maxZ));
        return new AABB(
                Math.min(a.x, b.x),
                Math.min(a.y, b.y),
                Math.min(a.z, b.z),
                Math.max(a.x, b.x),
                Math.max(a.y, b.y),
                Math.max(a.z, b.z)
        );
    }

    private static ListTag writeVec(double x, double y, double z) {
        ListTag list = new ListTag();
        list.add(DoubleTag.valueOf(x));
        list.add(DoubleTag.valueOf(y));
        list.add(DoubleTag.valueOf(z));
        return list;
    }

    private static Vec3 readVec(ListTag list) {
        return new Vec3(list.getDouble(0), list.getDouble(1), list.getDouble(2));
    }
}
