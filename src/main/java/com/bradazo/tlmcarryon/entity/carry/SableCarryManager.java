/*
 * Lets maids carry block structures as Sable sub-levels. pickUp assembles world blocks into a new
 * sub-level (BLOCK type), and pickUpSubLevel adopts an existing physics sub-level (PHYSICS type).
 * Both record a Session under the maid's UUID in SESSIONS and sync the maid's CARRIED data. Each
 * server level tick, onLevelTick teleports each carried sub-level above its maid through
 * updatePose, with smoothed yaw and position, and abandons carries whose maid or sub-level stays
 * missing past a grace period. placeDown moves BLOCK structures back into the world, snapped to a
 * quarter turn, and returns PHYSICS ones to the simulation. Join, leave and stop events rebuild,
 * queue or clear the static SESSIONS and PENDING_TEARDOWN state.
 */
package com.bradazo.tlmcarryon.entity.carry;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.bradazo.tlmcarryon.Config;
import com.bradazo.tlmcarryon.TouhouLittleMaidCarryon;
import com.bradazo.tlmcarryon.compat.GlueCompat;
import com.bradazo.tlmcarryon.entity.data.CarriedData;
import com.bradazo.tlmcarryon.entity.data.CarryType;
import com.bradazo.tlmcarryon.init.InitCarryonTaskData;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.ticket.SubLevelLoadingTicketType;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.ServerLevelPlot;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.Unit;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * Holds only static state and static methods; the private constructor at the end prevents
 * instances.
 */
public final class SableCarryManager {

    /**
     * Height above the maid's feet for the carried anchor while standing; updatePose adds half a
     * block so a block centered on the anchor rests with its bottom at this height.
     */
    public static final double HEAD_OFFSET_Y = 1.65;

    /** Extra head drop applied while the maid is in her sitting pose. */
    private static final double SITTING_HEAD_DROP = 0.3;

    /**
     * Grace periods in level-tick calls, at 20 ticks per second: 60, 100 and 200 ticks. A counter
     * must exceed its limit, so the 61st consecutive missing tick triggers. onLevelTick runs once
     * per server level, so with several dimensions loaded a counter can advance in one level and
     * reset in another within the same server tick.
     */
    private static final int MAID_MISSING_GRACE = 3 * 20;
    private static final int SUB_LEVEL_MISSING_GRACE = 5 * 20;
    private static final int BOTH_MISSING_GRACE = 10 * 20;

    /**
     * Force-load ticket that keeps a carried sub-level loaded; added on pickup and removed in
     * releaseToPhysics and finishRemoval.
     */
    public static final SubLevelLoadingTicketType<Unit> CARRY_TICKET = SubLevelLoadingTicketType.create(
        ResourceLocation.fromNamespaceAndPath("touhoulittlemaidcarryon", "carried_by_maid"),
    Unit.CODEC
    );

    /**
     * Calling any static method forces class initialization, which runs the static initializer
     * that creates CARRY_TICKET; the body itself only logs.
     */
    public static void ensureTicketRegistered() {
        TouhouLittleMaidCarryon.LOGGER.debug(
            "[CarryOn] SableCarryManager initialized (carry ticket registered: {})",
            CARRY_TICKET.name()
        );
    }

    /**
     * Index k pairs with a turn of k·90°, matching the 0..3 value from quarterFromAngle and the
     * quarter argument passed to AssemblyTransform, so the order must not change.
     */
    private static final Rotation[] QUARTER_ROTATIONS = {
        Rotation.NONE,
        Rotation.COUNTERCLOCKWISE_90,
        Rotation.CLOCKWISE_180,
        Rotation.CLOCKWISE_90,
    };

    /**
     * One session per maid UUID. isSubLevelCarried scans the values, and pickUpSubLevel rejects a
     * sub-level already listed here, so an existing sub-level is held by at most one maid.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    /** Maid UUIDs whose entity left its level — processed on the next server level tick. */
    private static final Set<UUID> PENDING_TEARDOWN = ConcurrentHashMap.newKeySet();

    /**
     * Yaw follows the maid by at most 45° per update, so a 180° turn takes four ticks.
     */
    private static final float MAX_YAW_STEP_PER_TICK = 45.0f;

    /**
     * Each update moves the smoothed position 80% of the remaining gap, capped at 1 block. At 0.5
     * blocks away the step is 0.4; at 3 blocks the raw step of 2.4 is scaled down to 1.0.
     */
    private static final double FOLLOW_POS_SMOOTH = 0.8;
    private static final double FOLLOW_MAX_STEP = 1.0;
    /**
     * Squared 64-block distance; when the maid is farther than this from the smoothed position,
     * updatePose jumps straight to her instead of easing.
     */
    private static final double FOLLOW_SNAP_DISTANCE_SQ = 64.0 * 64.0;

    /**
     * Per-carry state. Sentinels mark values still to be filled lazily: NaN yaw, a null position,
     * radius -1, and the two computed flags.
     */
    private static final class Session {
        final UUID subLevelId;
        final CarryType type;
        int maidMissingTicks = 0;
        int subLevelMissingTicks = 0;
        int bothMissingTicks = 0;
        /**
         * NaN until the first pose update, or until a pickup seeds it from the maid's body yaw.
         */
        float smoothYaw = Float.NaN;
        @Nullable Vector3d smoothPos = null;
        /**
         * -1 means not yet computed; getCarryRadius fills it on first request.
         */
        int carryRadius = -1;
        /**
         * Plot-local Y of the lowest block relative to the plot's center block. It only affects
         * PHYSICS carries without a hover block.
         */
        int anchorOffsetY = 0;
        boolean anchorOffsetComputed = false;
        /**
         * Plot-space center of the hover block the structure hangs from; null means the plot
         * center is used.
         */
        @Nullable Vector3d hoverLocal = null;
        boolean hoverComputed = false;

        Session(UUID subLevelId, CarryType type) {
            this.subLevelId = subLevelId;
            this.type = type;
        }
    }

    /**
     * Returns 0 when the maid carries nothing. It stores 0 before attempting the lookup, so if the
     * sub-level cannot be resolved that first time, the radius stays 0 for the rest of the
     * session.
     */
    public static int getCarryRadius(EntityMaid maid) {
        Session session = SESSIONS.get(maid.getUUID());
        if (session == null) {
            return 0;
        }

        if (session.carryRadius < 0) {
            session.carryRadius = 0;
            if (maid.level() instanceof ServerLevel level) {
                ResolvedSubLevel resolved = resolveSubLevel(level.getServer(), session.subLevelId);
                if (resolved != null) {
                    session.carryRadius = computeCarryRadius(maid, resolved.subLevel());
                }
            }
        }
        return session.carryRadius;
    }

    /**
     * Half of the wider horizontal plot extent, rounded up and capped at 6. For example, a span of
     * 5 in x and 3 in z gives half 2.5, so the result is 3. It returns 0 for an empty plot, and
     * for a plot taller than 4 whose minimum Y is more than 2.5 above the maid's Y.
     */
    private static int computeCarryRadius(EntityMaid maid, SubLevel subLevel) {
        BoundingBox3ic plotBounds = subLevel.getPlot().getBoundingBox();
        if (plotBounds == null || plotBounds.volume() <= 0) {
            return 0;
        }

        double height = plotBounds.maxY() - plotBounds.minY();
        if (height > 4.0 && (plotBounds.minY() - maid.getY()) > 2.5) {
            return 0;
        }

        double dx = plotBounds.maxX() - plotBounds.minX();
        double dz = plotBounds.maxZ() - plotBounds.minZ();
        double half = Math.max(dx, dz) / 2.0;
        return (int) Math.min(Math.ceil(half), 6);
    }

    /**
     * Lowest non-air plot Y minus the center block's Y. If the lowest block is at 62 and the
     * center at 64, the result is -2; updatePose negates it, lifting the structure 2 blocks so its
     * bottom sits at head height. An empty plot gives 0.
     */
    private static int computeBottomAnchorOffset(ServerLevel level, ServerSubLevel subLevel) {
        int minLocalY = Integer.MAX_VALUE;
        for (BlockPos plotPos : enumeratePlotBlocks(level, subLevel)) {
            minLocalY = Math.min(minLocalY, plotPos.getY());
        }
        if (minLocalY == Integer.MAX_VALUE) {
            return 0;
        }
        return minLocalY - subLevel.getPlot().getCenterBlock().getY();
    }

    /**
     * Returns null in ASSEMBLY_ORIGIN mode or when the plot holds no blocks; otherwise
     * CarryHelper.chooseAnchor picks the hover block from the plot blocks and the clicked plot
     * position.
     */
    @Nullable
    private static BlockPos computeHoverFromPlot(ServerSubLevel subLevel, BlockPos clickPlot) {
        if (Config.ANCHOR_MODE.get() == Config.AnchorMode.ASSEMBLY_ORIGIN) {
            return null;
        }
        List<BlockPos> plotBlocks = enumeratePlotBlocks(subLevel.getLevel(), subLevel);
        if (plotBlocks.isEmpty()) {
            return null;
        }
        return CarryHelper.chooseAnchor(plotBlocks, clickPlot);
    }

    /**
     * BlockPos.ZERO stands for "no hover", which pickUpSubLevel also reads as absent. ZERO is
     * returned as well when the sub-level is missing or lives in a different level from the one
     * given.
     */
    public static BlockPos hoverPlotFor(ServerLevel level, UUID subLevelId, BlockPos plotClick) {
        ResolvedSubLevel resolved = resolveSubLevel(level.getServer(), subLevelId);
        if (resolved == null || resolved.level() != level) {
            return BlockPos.ZERO;
        }
        BlockPos hover = computeHoverFromPlot(resolved.subLevel(), plotClick);
        return hover != null ? hover.immutable() : BlockPos.ZERO;
    }

    /**
     * Assembles the given world blocks around anchor into a new BLOCK sub-level and starts
     * carrying it. Returns false if the level has no sub-level container or assembly fails; the
     * maid's previous carry, if any, has already been abandoned by then.
     */
    public static boolean pickUp(EntityMaid maid, ServerLevel level, List<BlockPos> blocks, BlockPos anchor) {
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) {
            return false;
        }

        // Any previous carry is dropped first, so the maid never holds two sessions and her old
        // structure is put down where it currently is.
        Session stale = SESSIONS.get(maid.getUUID());
        if (stale != null) {
            SESSIONS.remove(maid.getUUID());
            SubLevel staleSub = container.getSubLevel(stale.subLevelId);
            if (staleSub instanceof ServerSubLevel staleServer && !staleServer.isRemoved()) {
                abandonCarried(level, staleServer, stale.type);
            }
        }

        // Assembly bounds are the blocks' min/max box padded by one block on every side; blocks
        // spanning x 10..12 give 9..13.
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (BlockPos pos : blocks) {
            minX = Math.min(minX, pos.getX()); minY = Math.min(minY, pos.getY()); minZ = Math.min(minZ, pos.getZ());
            maxX = Math.max(maxX, pos.getX()); maxY = Math.max(maxY, pos.getY()); maxZ = Math.max(maxZ, pos.getZ());
        }
        BoundingBox3i bounds = new BoundingBox3i(minX - 1, minY - 1, minZ - 1, maxX + 1, maxY + 1, maxZ + 1);

        // Glue entities are collected while the blocks are still in the world and discarded only
        // after assembly succeeds, so a failed assembly leaves them untouched.
        List<GlueCompat.GlueEntry> glues = GlueCompat.collectGlueEntities(level, blocks);

        ServerSubLevel subLevel = SubLevelAssemblyHelper.assembleBlocks(level, anchor.immutable(), blocks, bounds);
        if (subLevel == null) {
            TouhouLittleMaidCarryon.LOGGER.warn("[CarryOn] pickUp: assembleBlocks returned null at {}", anchor);
            return false;
        }

        GlueCompat.discardCollected(glues);

        // The ticket and the surrounding plot chunks are set up before the first pose update.
        container.addForceLoadTicket(subLevel, CARRY_TICKET, Unit.INSTANCE);
        ensureNeighborChunks(subLevel);

        if (!glues.isEmpty()) {
            CompoundTag userData = subLevel.getUserDataTag();
            if (userData == null) {
                userData = new CompoundTag();
            }
            GlueCompat.writeGlueTag(userData, glues);
            subLevel.setUserDataTag(userData);
        }

        // The tag is read back after the glue write, so glue entries and the assembly anchor end
        // up in the same user data.
        CompoundTag userData = subLevel.getUserDataTag();
        if (userData == null) {
            userData = new CompoundTag();
        }
        // The assembly anchor is used later by placeDownInternal to map glue positions and by
        // sanitizeCarriedSubLevel to put the structure back where it was lifted.
        GlueCompat.writeAssemblyAnchor(userData, anchor);
        subLevel.setUserDataTag(userData);

        // Seeding smoothYaw with the maid's body yaw avoids a swing on the first update. No hover
        // is set, so updatePose anchors BLOCK carries at the plot center.
        Session session = new Session(subLevel.getUniqueId(), CarryType.BLOCK);
        session.smoothYaw = maid.yBodyRot;
        session.carryRadius = computeCarryRadius(maid, subLevel);
        SESSIONS.put(maid.getUUID(), session);
        // CARRIED keeps the sub-level id and the world anchor, so ensureSession can rebuild this
        // session after a reload.
        maid.setAndSyncData(InitCarryonTaskData.CARRIED, CarriedData.subLevel(subLevel.getUniqueId(), anchor));

        // Posing immediately puts the structure over her head in the same tick instead of waiting
        // for onLevelTick.
        updatePose(level, maid, subLevel, session);

        TouhouLittleMaidCarryon.LOGGER.info("[CarryOn] maid {} picked up {} block(s) at {} -> sub-level {} (pose={})",
                maid.getUUID(), blocks.size(), anchor, subLevel.getUniqueId(), subLevel.logicalPose().position());
        return true;
    }

    /**
     * Starts carrying an existing physics sub-level. The stale session is removed before the
     * isSubLevelCarried check, so a maid re-picking her own current sub-level first releases it to
     * physics and then takes it again.
     */
    public static boolean pickUpSubLevel(EntityMaid maid, ServerLevel level, ServerSubLevel subLevel, BlockPos anchor, BlockPos providedHover) {
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null || subLevel == null || subLevel.isRemoved()) {
            return false;
        }

        Session stale = SESSIONS.get(maid.getUUID());
        if (stale != null) {
            SESSIONS.remove(maid.getUUID());
            SubLevel staleSub = container.getSubLevel(stale.subLevelId);
            if (staleSub instanceof ServerSubLevel staleServer && !staleServer.isRemoved()) {
                abandonCarried(level, staleServer, stale.type);
            }
        }

        if (isSubLevelCarried(subLevel.getUniqueId())) {
            TouhouLittleMaidCarryon.LOGGER.warn("[CarryOn] pickUpSubLevel: sub-level {} already carried by another maid — rejected",
                    subLevel.getUniqueId());
            return false;
        }

        container.addForceLoadTicket(subLevel, CARRY_TICKET, Unit.INSTANCE);
        ensureNeighborChunks(subLevel);

        TouhouLittleMaidCarryon.LOGGER.debug("[CarryOn] pickUpSubLevel: subLevel={} mass={} invalid={}",
                subLevel.getUniqueId(), subLevel.getMassTracker().getMass(), subLevel.getMassTracker().isInvalid());

        Session session = new Session(subLevel.getUniqueId(), CarryType.PHYSICS);
        session.smoothYaw = maid.yBodyRot;
        session.carryRadius = computeCarryRadius(maid, subLevel);
        // The bottom offset is computed now and hoverComputed is set, so updatePose never falls
        // back to reading hover data from CARRIED for this session.
        session.anchorOffsetY = computeBottomAnchorOffset(level, subLevel);
        session.anchorOffsetComputed = true;
        session.hoverComputed = true;
        // A null or ZERO hover means none; otherwise hoverLocal is the center of that plot block
        // (+0.5 on each axis).
        BlockPos hoverPlot = (providedHover == null || BlockPos.ZERO.equals(providedHover))
                ? null : providedHover.immutable();
        session.hoverLocal = hoverPlot == null ? null
                : new Vector3d(hoverPlot.getX() + 0.5, hoverPlot.getY() + 0.5, hoverPlot.getZ() + 0.5);
        SESSIONS.put(maid.getUUID(), session);
        // The hover block, or ZERO, goes into CARRIED's origin position, which is where updatePose
        // recovers it after a reload.
        maid.setAndSyncData(InitCarryonTaskData.CARRIED,
                  CarriedData.physics(subLevel.getUniqueId(), hoverPlot != null ? hoverPlot : BlockPos.ZERO));

        updatePose(level, maid, subLevel, session);

        TouhouLittleMaidCarryon.LOGGER.info("[CarryOn] maid {} picked up existing sub-level {} (anchor={}, hover={})",
                maid.getUUID(), subLevel.getUniqueId(), anchor, hoverPlot);
        CarryChatBubbles.showPickupBubble(maid);
        return true;
    }

    /**
     * Overload with no hover block.
     */
    public static boolean pickUpSubLevelById(EntityMaid maid, ServerLevel level, UUID subLevelId, BlockPos anchor) {
        return pickUpSubLevelById(maid, level, subLevelId, anchor, BlockPos.ZERO);
    }

    /**
     * Only picks up a sub-level that lives in the same level as the maid.
     */
    public static boolean pickUpSubLevelById(EntityMaid maid, ServerLevel level, UUID subLevelId, BlockPos anchor, BlockPos providedHover) {
        ResolvedSubLevel resolved = resolveSubLevel(level.getServer(), subLevelId);
        if (resolved == null || resolved.level() != level) {
            return false;
        }
        return pickUpSubLevel(maid, level, resolved.subLevel(), anchor, providedHover);
    }

    /**
     * worldAnchor is the world block under the clicked plot block; plotClick is the clicked
     * position in plot space.
     */
    public record PhysicsPickTarget(UUID subLevelId, BlockPos worldAnchor, BlockPos plotClick) {}

    /**
     * Treats pos as a plot position inside a sub-level. The block center is transformed to world
     * space and shifted back by half a block, so containing floors it to the world block holding
     * that center. Returns null if no live sub-level contains pos or if a maid already carries it.
     */
    @Nullable
    public static PhysicsPickTarget findPhysicsSubLevelAt(ServerLevel level, BlockPos pos) {
        SubLevel subLevel = Sable.HELPER.getContaining(level, pos);
        if (!(subLevel instanceof ServerSubLevel serverSub) || serverSub.isRemoved()) {
            return null;
        }
        if (isSubLevelCarried(serverSub.getUniqueId())) {
            return null;
        }
        Vector3d world = serverSub.logicalPose().transformPosition(
                new Vector3d(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5));
        BlockPos worldAnchor = BlockPos.containing(world.x - 0.5, world.y - 0.5, world.z - 0.5);
        return new PhysicsPickTarget(serverSub.getUniqueId(), worldAnchor, pos.immutable());
    }

    /**
     * Linear scan over all sessions.
     */
    public static boolean isSubLevelCarried(UUID subLevelId) {
        for (Session session : SESSIONS.values()) {
            if (session.subLevelId.equals(subLevelId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears only the static maps; sub-levels and maids' CARRIED data are untouched, and
     * ensureSession rebuilds sessions when the maids join again.
     */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        if (!SESSIONS.isEmpty()) {
            TouhouLittleMaidCarryon.LOGGER.debug("[CarryOn] clearing {} carry session(s) on server stop", SESSIONS.size());
            SESSIONS.clear();
        }
        PENDING_TEARDOWN.clear();
    }

    /**
     * Chunk or player unloading keeps the session, since the maid may load back in. Any other
     * removal reason, such as death, discard or dimension change, queues the maid for
     * processPendingTeardown on a later level tick.
     */
    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof EntityMaid maid)) {
            return;
        }

        Entity.RemovalReason reason = maid.getRemovalReason();
        boolean departing = reason != null
                && reason != Entity.RemovalReason.UNLOADED_TO_CHUNK
                && reason != Entity.RemovalReason.UNLOADED_WITH_PLAYER;
        if (departing && SESSIONS.containsKey(maid.getUUID())) {
            PENDING_TEARDOWN.add(maid.getUUID());
        }
    }

    /** Abandons carries whose maid left its level for a reason other than chunk unloading. */
    private static void processPendingTeardown(ServerLevel anyLevel) {
        // Only the server is taken from the level, so whichever level ticks first handles the
        // whole queue.
        MinecraftServer server = anyLevel.getServer();
        Iterator<UUID> it = PENDING_TEARDOWN.iterator();
        while (it.hasNext()) {
            UUID maidId = it.next();
            // The session and the queue entry are removed together; entries whose session is
            // already gone are simply dropped.
            Session session = SESSIONS.remove(maidId);
            it.remove();
            if (session == null) {
                continue;
            }
            ResolvedSubLevel resolved = resolveSubLevel(server, session.subLevelId);
            if (resolved != null) {
                abandonCarried(resolved.level(), resolved.subLevel(), session.type);
                TouhouLittleMaidCarryon.LOGGER.info("[CarryOn] maid {} left its dimension — abandoned carried sub-level {} (type={})",
                        maidId, session.subLevelId, session.type);
            } else {
                TouhouLittleMaidCarryon.LOGGER.debug("[CarryOn] pending teardown for maid {}: sub-level {} already gone",
                        maidId, session.subLevelId);
            }
            // The maid may now be in another dimension, so CARRIED is cleared wherever she is
            // found.
            clearCarriedGlobally(server, maidId);
        }
    }

    /**
     * Runs after each server level's tick and checks every session against that level only.
     */
    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        // Teardown runs first, so sessions torn down this tick are no longer posed below.
        if (!PENDING_TEARDOWN.isEmpty()) {
            processPendingTeardown(level);
        }

        if (SESSIONS.isEmpty()) {
            return;
        }

        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) {
            return;
        }

        Iterator<Map.Entry<UUID, Session>> it = SESSIONS.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            UUID maidId = entry.getKey();
            Session session = entry.getValue();

            EntityMaid maid = null;
            // The maid counts as present only if she is alive, not removed, and in this level.
            if (level.getEntity(maidId) instanceof EntityMaid m && m.isAlive() && !m.isRemoved()) {
                maid = m;
            }
            ServerSubLevel serverSub = null;
            if (container.getSubLevel(session.subLevelId) instanceof ServerSubLevel s && !s.isRemoved()) {
                serverSub = s;
            }

            // Neither is present here: after more than 200 such calls the session is dropped and
            // CARRIED cleared server-wide. Nothing is abandoned, since no structure was found
            // here.
            if (maid == null && serverSub == null) {
                if (++session.bothMissingTicks > BOTH_MISSING_GRACE) {
                    TouhouLittleMaidCarryon.LOGGER.debug("[CarryOn] removing orphaned carry session for maid {} (sub-level {})",
                            maidId, session.subLevelId);
                    clearCarriedGlobally(level.getServer(), maidId);
                    it.remove();
                }
                continue;
            }
            session.bothMissingTicks = 0;

            // Normal case: both counters reset, chunks around the plot are kept, and the structure
            // follows the maid.
            if (maid != null && serverSub != null) {
                session.maidMissingTicks = 0;
                session.subLevelMissingTicks = 0;
                ensureNeighborChunks(serverSub);
                updatePose(level, maid, serverSub, session);
                continue;
            }

            // Maid present but sub-level missing here. After more than 100 calls, the sub-level is
            // looked up in every dimension and abandoned where it is found, and then her carry is
            // cleared.
            if (maid != null) {
                session.maidMissingTicks = 0;
                if (++session.subLevelMissingTicks > SUB_LEVEL_MISSING_GRACE) {
                    ResolvedSubLevel resolved = resolveSubLevel(level.getServer(), session.subLevelId);
                    if (resolved != null) {
                        abandonCarried(resolved.level(), resolved.subLevel(), session.type);
                    }
                    maid.setAndSyncData(InitCarryonTaskData.CARRIED, CarriedData.EMPTY);
                    it.remove();
                }
                continue;
            }

            // Sub-level present but maid missing: after more than 60 calls the structure is
            // abandoned in this level and the maid's CARRIED is cleared wherever she is.
            if (++session.maidMissingTicks > MAID_MISSING_GRACE) {
                abandonCarried(level, serverSub, session.type);
                clearCarriedGlobally(level.getServer(), maidId);
                it.remove();
            }
        }
    }

    /** Clears {@link InitCarryonTaskData#CARRIED} for a maid in whichever level holds her (server-wide lookup). */
    private static void clearCarriedGlobally(MinecraftServer server, UUID maidId) {
        // Stops at the first level that holds the maid; does nothing when the server is null or
        // she is found in no level.
        if (server == null) {
            return;
        }
        for (ServerLevel lvl : server.getAllLevels()) {
            if (lvl.getEntity(maidId) instanceof EntityMaid maid) {
                maid.setAndSyncData(InitCarryonTaskData.CARRIED, CarriedData.EMPTY);
                return;
            }
        }
    }

    /** Moves the sub-level toward the maid's head, smoothing its yaw and position. */
    private static void updatePose(ServerLevel level, EntityMaid maid, ServerSubLevel subLevel, Session session) {
        // With no physics system or no valid handle it returns without changes, and the session is
        // tried again next tick.
        SubLevelPhysicsSystem physicsSystem = SubLevelPhysicsSystem.get(level);
        if (physicsSystem == null) {
            return;
        }
        RigidBodyHandle handle = physicsSystem.getPhysicsHandle(subLevel);
        if (handle == null || !handle.isValid()) {
            return;
        }

        // Yaw eases along the shortest arc: from 350 toward 10, wrapDegrees gives 20, so smoothYaw
        // becomes 370. The value is never normalized, which is harmless because it is only used
        // through trigonometry.
        float targetYaw = maid.yBodyRot;
        if (Float.isNaN(session.smoothYaw)) {
            session.smoothYaw = targetYaw;
        } else {
            float delta = Mth.wrapDegrees(targetYaw - session.smoothYaw);
            session.smoothYaw += Mth.clamp(delta, -MAX_YAW_STEP_PER_TICK, MAX_YAW_STEP_PER_TICK);
        }

        double tx = maid.getX();
        double ty = maid.getY();
        double tz = maid.getZ();

        // On the first call the position starts at the maid's feet; later calls either snap or
        // ease, as set by the FOLLOW constants.
        boolean snap = false;
        if (session.smoothPos == null) {
            session.smoothPos = new Vector3d(tx, ty, tz);
        } else {
            Vector3d sp = session.smoothPos;
            if (sp.distanceSquared(tx, ty, tz) > FOLLOW_SNAP_DISTANCE_SQ) {
                sp.set(tx, ty, tz);
                snap = true;
            } else {
                double dx = (tx - sp.x) * FOLLOW_POS_SMOOTH;
                double dy = (ty - sp.y) * FOLLOW_POS_SMOOTH;
                double dz = (tz - sp.z) * FOLLOW_POS_SMOOTH;
                double stepSq = dx * dx + dy * dy + dz * dz;
                double maxStepSq = FOLLOW_MAX_STEP * FOLLOW_MAX_STEP;
                if (stepSq > maxStepSq) {
                    double scale = Math.sqrt(maxStepSq / stepSq);
                    dx *= scale;
                    dy *= scale;
                    dz *= scale;
                }
                sp.x += dx;
                sp.y += dy;
                sp.z += dz;
            }
        }
        // After a snap the yaw also jumps to the target, so the structure appears at its new spot
        // already facing the right way.
        if (snap) {
            session.smoothYaw = targetYaw;
        }
        double px = session.smoothPos.x;
        double py = session.smoothPos.y;
        double pz = session.smoothPos.z;

        // PHYSICS sessions restored from saved data have no hover yet — fetch it from CARRIED.
        if (session.type == CarryType.PHYSICS && !session.hoverComputed) {
            session.hoverComputed = true;
            // CARRIED's origin position holds the hover block for PHYSICS carries; ZERO means
            // there is none.
            CarriedData carried = maid.getData(InitCarryonTaskData.CARRIED);
            BlockPos hoverPlot = carried != null && carried.hasSubLevel() ? carried.originPos() : BlockPos.ZERO;
            if (!BlockPos.ZERO.equals(hoverPlot)) {
                session.hoverLocal = new Vector3d(hoverPlot.getX() + 0.5, hoverPlot.getY() + 0.5, hoverPlot.getZ() + 0.5);
            }
        }

        // The anchor is the hover block center when one is known, otherwise the plot center
        // block's center.
        boolean useHover = session.hoverLocal != null;
        BlockPos centerBlock = subLevel.getPlot().getCenterBlock();
        Vector3d anchorLocal = useHover
                ? new Vector3d(session.hoverLocal)
                : new Vector3d(centerBlock.getX() + 0.5, centerBlock.getY() + 0.5, centerBlock.getZ() + 0.5);
        // The anchor is made relative to the pose's rotation point, so the rotation below turns
        // the structure about that point.
        anchorLocal.sub(subLevel.logicalPose().rotationPoint());
        // Same yaw-to-angle mapping as quarterFromYaw: yaw 0 gives π, yaw 90 gives π/2, so
        // placement later matches the facing seen while carried.
        Quaterniond orientation = new Quaterniond().rotationY(Math.PI - Math.toRadians(session.smoothYaw));

        if (!useHover && session.type == CarryType.PHYSICS && !session.anchorOffsetComputed) {
            session.anchorOffsetY = computeBottomAnchorOffset(level, subLevel);
            session.anchorOffsetComputed = true;
        }
        // 1.65 standing, 1.35 in the sitting pose.
        double headOffset = HEAD_OFFSET_Y - (maid.isMaidInSittingPose() ? SITTING_HEAD_DROP : 0.0);
        // Only PHYSICS carries without a hover block are lifted so their lowest block, not their
        // center, rests at head height.
        double bottomAlign = (!useHover && session.type == CarryType.PHYSICS) ? -session.anchorOffsetY : 0.0;
        // The +0.5 raises the anchor block's center so its bottom face is at head height; a
        // standing maid at y=64 puts the center at 66.15.
        Vector3d headAnchor = new Vector3d(px, py + headOffset + 0.5 + bottomAlign, pz);
        // Chosen so that target plus the rotated anchorLocal equals headAnchor, putting the anchor
        // point exactly at the head.
        Vector3d target = orientation.transform(anchorLocal, new Vector3d())
                .negate()
                .add(headAnchor);

        handle.teleport(target, orientation);
        // Discard residual velocity so the body doesn't drift between teleports.
        physicsSystem.getPipeline().resetVelocity(subLevel);
    }

    /**
     * Returns true when nothing is carried. It returns false only when a same-level BLOCK
     * placement hits an unreplaceable cell, in which case placeDownInternal has already dropped
     * the contents as items.
     */
    public static boolean placeDown(EntityMaid maid, ServerLevel level, BlockPos targetAnchor) {
        // Read CARRIED directly (not via session): physics carries are released back to the
        // simulation rather than placed as blocks.
        CarriedData data = maid.getData(InitCarryonTaskData.CARRIED);
        if (data != null && data.type() == CarryType.PHYSICS) {
            TouhouLittleMaidCarryon.LOGGER.debug("[CarryOn] placeDown physics structure: subLevel={} before release", data.subLevelId());
            releaseToPhysics(level, data.subLevelId());
            maid.setAndSyncData(InitCarryonTaskData.CARRIED, CarriedData.EMPTY);
            SESSIONS.remove(maid.getUUID());
            return true;
        }

        // CARRIED can name a sub-level before ensureSession has built a session; a temporary
        // session is then used and never stored.
        Session session = SESSIONS.get(maid.getUUID());
        if (session == null) {
            if (data == null || !data.hasSubLevel()) {
                return true;
            }
            session = new Session(data.subLevelId(), data.type());
        }
        ResolvedSubLevel resolved = resolveSubLevel(level.getServer(), session.subLevelId);
        boolean ok = true;
        if (resolved != null) {
            if (resolved.level() == level) {
                // Rotate by the maid's smoothed yaw, rounded to the nearest quarter turn.
                float yaw = Float.isNaN(session.smoothYaw) ? maid.yBodyRot : session.smoothYaw;
                ok = placeDownInternal(level, resolved.subLevel(), targetAnchor, quarterFromYaw(yaw));
            } else {
                abandonCarried(resolved.level(), resolved.subLevel(), session.type);
            }
        }
        // CARRIED and the session are cleared on every path, including failed placement and a
        // sub-level that no longer exists.
        maid.setAndSyncData(InitCarryonTaskData.CARRIED, CarriedData.EMPTY);
        SESSIONS.remove(maid.getUUID());
        return ok;
    }

    /**
     * Places the structure at the world block under the plot center's current position, snapped to
     * the nearest quarter of its current orientation. The result of placeDownInternal is ignored,
     * so blocked cells turn the contents into dropped items.
     */
    private static void disassembleAtCurrentPose(ServerLevel level, ServerSubLevel subLevel) {
        BlockPos centerBlock = subLevel.getPlot().getCenterBlock();
        Vector3d anchorWorld = subLevel.logicalPose().transformPosition(
            new Vector3d(centerBlock.getX() + 0.5, centerBlock.getY() + 0.5, centerBlock.getZ() + 0.5)
        );
        BlockPos targetAnchor = BlockPos.containing(anchorWorld.x - 0.5, anchorWorld.y - 0.5, anchorWorld.z - 0.5);
        int quarter = quarterFromOrientation(subLevel.logicalPose().orientation());
        placeDownInternal(level, subLevel, targetAnchor, quarter);
    }

    /**
     * PHYSICS structures go back to free simulation; BLOCK structures are turned back into world
     * blocks at their current pose.
     */
    private static void abandonCarried(ServerLevel subLevelLevel, ServerSubLevel subLevel, CarryType type) {
        if (type == CarryType.PHYSICS) {
            TouhouLittleMaidCarryon.LOGGER.info("[CarryOn] maid gone — releasing physics structure {} to free physics",
                    subLevel.getUniqueId());
            releaseToPhysics(subLevelLevel, subLevel.getUniqueId());
        } else {
            disassembleAtCurrentPose(subLevelLevel, subLevel);
        }
    }

    /**
     * The sub-level is looked up across all dimensions; only the server is taken from the given
     * level. Removing the carry ticket lets it load and unload normally again.
     */
    private static void releaseToPhysics(ServerLevel level, UUID subLevelId) {
        MinecraftServer server = level.getServer();
        ResolvedSubLevel resolved = resolveSubLevel(server, subLevelId);
        if (resolved == null) {
            TouhouLittleMaidCarryon.LOGGER.warn("[CarryOn] releaseToPhysics: sub-level {} not found in any dimension", subLevelId);
            return;
        }
        ServerLevel subLevelLevel = resolved.level();
        ServerSubLevelContainer container = SubLevelContainer.getContainer(subLevelLevel);
        if (container == null) {
            TouhouLittleMaidCarryon.LOGGER.warn("[CarryOn] releaseToPhysics: no container for {}", subLevelLevel.dimension());
            return;
        }
        SubLevel subLevel = container.getSubLevel(subLevelId);
        TouhouLittleMaidCarryon.LOGGER.debug("[CarryOn] releaseToPhysics: subLevel={} dim={} found={} removed={}",
                subLevelId, subLevelLevel.dimension(), subLevel != null, subLevel != null && subLevel.isRemoved());
        if (subLevel instanceof ServerSubLevel serverSub && !serverSub.isRemoved()) {
            TouhouLittleMaidCarryon.LOGGER.debug("[CarryOn] releaseToPhysics: mass={} invalid={}",
                    serverSub.getMassTracker().getMass(), serverSub.getMassTracker().isInvalid());
            container.removeForceLoadTicket(serverSub, CARRY_TICKET, Unit.INSTANCE);
            // Wake the body so the simulation picks it up again.
            SubLevelPhysicsSystem physicsSystem = SubLevelPhysicsSystem.get(subLevelLevel);
            if (physicsSystem != null) {
                RigidBodyHandle handle = physicsSystem.getPhysicsHandle(serverSub);
                if (handle != null && handle.isValid()) {
                    physicsSystem.getPipeline().wakeUp(serverSub);
                }
            }
        }
    }

    /**
     * Returns true when the plot is empty (the sub-level is just removed) or placement succeeds.
     */
    private static boolean placeDownInternal(ServerLevel level, ServerSubLevel subLevel, BlockPos targetAnchor, int quarter) {
        List<BlockPos> plotBlocks = enumeratePlotBlocks(level, subLevel);
        if (plotBlocks.isEmpty()) {
            finishRemoval(level, subLevel);
            return true;
        }

        BlockPos plotAnchor = subLevel.getPlot().getCenterBlock();
        // Every target cell is checked before anything moves, so placement is all or nothing. On
        // the first blocked cell, everything is dropped as items at the sub-level's position and
        // the sub-level is removed.
        SubLevelAssemblyHelper.AssemblyTransform probe = new SubLevelAssemblyHelper.AssemblyTransform(
            plotAnchor, targetAnchor, quarter, QUARTER_ROTATIONS[quarter], level);
        for (BlockPos plotPos : plotBlocks) {
            BlockPos worldPos = probe.apply(plotPos);
            if (!level.getBlockState(worldPos).canBeReplaced()) {
                TouhouLittleMaidCarryon.LOGGER.warn("[CarryOn] placeDown: target cell {} not replaceable (state={}) — dropping contents as items",
                        worldPos, level.getBlockState(worldPos));
                dropSubLevelContents(level, subLevel, subLevel.logicalPose().position());
                return false;
            }
        }

        // Glue data and the assembly anchor are read before finishRemoval discards the sub-level
        // that holds them.
        CompoundTag userData = subLevel.getUserDataTag();
        List<GlueCompat.GlueEntry> glues = GlueCompat.readGlueTag(userData);
        BlockPos assemblyAnchor = GlueCompat.readAssemblyAnchor(userData);

        SubLevelAssemblyHelper.AssemblyTransform transform = new SubLevelAssemblyHelper.AssemblyTransform(
            plotAnchor, targetAnchor, quarter, QUARTER_ROTATIONS[quarter], level);
        SubLevelAssemblyHelper.moveBlocks(level, transform, plotBlocks);

        // Move the plot's tracking points along with the blocks.
        BoundingBox3ic plotBounds = subLevel.getPlot().getBoundingBox();
        if (plotBounds != null && plotBounds.volume() > 0) {
            SubLevelAssemblyHelper.moveTrackingPoints(level, plotBounds, null, transform);
        }

        // Respawn captured glue entities through the same AssemblyTransform used for the blocks.
        if (!glues.isEmpty() && assemblyAnchor != null) {
            // Each glue position saved at pickup is shifted from the assembly anchor to the plot
            // center, then mapped to its new world spot by the same transform as the blocks.
            Vec3 anchorCenter = Vec3.atCenterOf(assemblyAnchor);
            Vec3 plotAnchorCenter = Vec3.atCenterOf(plotAnchor);
            GlueCompat.respawnGlueEntities(
                level,
                glues,
                pos -> pos.subtract(anchorCenter).add(plotAnchorCenter),
                pos -> transform.apply(pos)
            );
        }
        // Removal comes after the blocks and tracking points have moved out of the plot.
        finishRemoval(level, subLevel);

        // Standard place SFX (samples the landed block's sound type).
        BlockState placedState = level.getBlockState(targetAnchor);
        if (!placedState.isAir()) {
            SoundType soundType = placedState.getSoundType();
            level.playSound(null, targetAnchor, soundType.getPlaceSound(),
                SoundSource.BLOCKS, (soundType.getVolume() + 1.0f) / 2.0f, soundType.getPitch() * 0.8f);
        }
        return true;
    }

    /**
     * Uses CARRIED rather than the session, so it also works when no session exists yet.
     */
    public static void handleMaidDeath(EntityMaid maid) {
        if (!(maid.level() instanceof ServerLevel level)) {
            return;
        }
        CarriedData data = maid.getData(InitCarryonTaskData.CARRIED);
        if (data == null || !data.hasSubLevel()) {
            return;
        }

        ResolvedSubLevel resolved = resolveSubLevel(level.getServer(), data.subLevelId());
        if (resolved != null) {
            abandonCarried(resolved.level(), resolved.subLevel(), data.type());
        }

        maid.setAndSyncData(InitCarryonTaskData.CARRIED, CarriedData.EMPTY);
        SESSIONS.remove(maid.getUUID());
    }

    /**
     * All drops land at one position: the block containing dropCenter. Drops are computed with no
     * entity and an empty tool.
     */
    private static void dropSubLevelContents(ServerLevel level, ServerSubLevel subLevel, Vector3dc dropCenter) {
        BlockPos dropPos = BlockPos.containing(dropCenter.x(), dropCenter.y(), dropCenter.z());
        for (BlockPos plotPos : enumeratePlotBlocks(level, subLevel)) {
            BlockState state = level.getBlockState(plotPos);
            BlockEntity blockEntity = level.getBlockEntity(plotPos);

            List<ItemStack> drops = Block.getDrops(state, level, plotPos, blockEntity, null, ItemStack.EMPTY);
            for (ItemStack stack : drops) {
                Block.popResource(level, dropPos, stack);
            }

            // Spill container contents unless the drops already carry them in a container component.
            boolean packedInComponent = drops.stream().anyMatch(stack -> {
                ItemContainerContents containerComponent = stack.get(DataComponents.CONTAINER);
                // Compared by identity with ItemContainerContents.EMPTY, so only a container
                // component other than that instance counts as packed.
                return containerComponent != null && containerComponent != ItemContainerContents.EMPTY;
            });
            // Shulker box block entities never spill their items here, whatever their drops
            // contain.
            if (!packedInComponent && blockEntity instanceof Container container
                    && !(blockEntity instanceof ShulkerBoxBlockEntity)) {
                for (int i = 0; i < container.getContainerSize(); i++) {
                    ItemStack stack = container.getItem(i);
                    if (!stack.isEmpty()) {
                        Block.popResource(level, dropPos, stack.copy());
                    }
                }
            }
        }
        // Each glue entry's entity "id" string is used as an item id, and one item is dropped only
        // when the item registry contains that id.
        for (GlueCompat.GlueEntry glue : GlueCompat.readGlueTag(subLevel.getUserDataTag())) {
            String id = glue.entityTag().getString("id");
            ResourceLocation itemId = ResourceLocation.tryParse(id);
            if (itemId != null && BuiltInRegistries.ITEM.containsKey(itemId)) {
                Block.popResource(level, dropPos, new ItemStack(BuiltInRegistries.ITEM.get(itemId)));
            }
        }
        finishRemoval(level, subLevel);
    }

    /**
     * Without a container, nothing is removed; otherwise the ticket is removed before the
     * sub-level itself.
     */
    private static void finishRemoval(ServerLevel level, ServerSubLevel subLevel) {
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) {
            return;
        }

        container.removeForceLoadTicket(subLevel, CARRY_TICKET, Unit.INSTANCE);
        container.removeSubLevel(subLevel, SubLevelRemovalReason.REMOVED);
    }

    /**
     * Rebuilds a session for a maid entering a server level with a carry saved in CARRIED.
     */
    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof EntityMaid maid) || !(event.getLevel() instanceof ServerLevel)) {
            return;
        }
        if (event.getLevel().isClientSide()) return;
        ensureSession(maid);
    }

    /**
     * Only creates a session when none exists. The new one has NaN yaw, radius -1 and no hover, so
     * updatePose and getCarryRadius fill these in lazily.
     */
    public static void ensureSession(EntityMaid maid) {
        CarriedData data = maid.getData(InitCarryonTaskData.CARRIED);
        if (data == null || !data.hasSubLevel()) return;

        if (!SESSIONS.containsKey(maid.getUUID())) {
            SESSIONS.put(maid.getUUID(), new Session(data.subLevelId(), data.type()));
            sanitizeCarriedSubLevel(maid);
        }
    }

    /**
     * If the carried sub-level contains any block that CarryHelper.isPositionProxyBlock flags, the
     * structure is put down and the carry is cleared. A failed lookup or scan only logs and leaves
     * the carry in place.
     */
    private static void sanitizeCarriedSubLevel(EntityMaid maid) {
        if (!(maid.level() instanceof ServerLevel level)) {
            return;
        }
        CarriedData data = maid.getData(InitCarryonTaskData.CARRIED);
        if (data == null || !data.hasSubLevel()) {
            return;
        }

        ResolvedSubLevel resolved;
        try {
            resolved = resolveSubLevel(level.getServer(), data.subLevelId());
        } catch (Exception e) {
            TouhouLittleMaidCarryon.LOGGER.warn("[CarryOn] failed to resolve sub-level {} during sanitize", data.subLevelId(), e);
            return;
        }
        if (resolved == null) {
            return;
        }

        boolean poisoned = false;
        try {
            for (BlockPos plotPos : enumeratePlotBlocks(resolved.level(), resolved.subLevel())) {
                if (CarryHelper.isPositionProxyBlock(resolved.level(), plotPos)) {
                    poisoned = true;
                    break;
                }
            }
        } catch (Exception e) {
            TouhouLittleMaidCarryon.LOGGER.warn("[CarryOn] failed to scan sub-level {} during sanitize", data.subLevelId(), e);
            return;
        }

        if (!poisoned) {
            return;
        }

        TouhouLittleMaidCarryon.LOGGER.warn(
                "[CarryOn] sub-level {} contains position-proxy blocks (e.g. Mekanism bounding blocks, lifted by an older version) — disassembling to unbrick the save",
                data.subLevelId());
        try {
            BlockPos anchor = GlueCompat.readAssemblyAnchor(resolved.subLevel().getUserDataTag());
            // A stored assembly anchor other than ZERO puts the blocks back where they were
            // lifted, with no rotation; otherwise they are placed at the current pose.
            if (anchor != null && !anchor.equals(BlockPos.ZERO)) {
                placeDownInternal(resolved.level(), resolved.subLevel(), anchor, 0);
            } else {
                disassembleAtCurrentPose(resolved.level(), resolved.subLevel());
            }
        } catch (Exception e) {
            TouhouLittleMaidCarryon.LOGGER.error("[CarryOn] failed to disassemble poisoned sub-level {}", data.subLevelId(), e);
        }

        // The carry is cleared even when disassembly threw, so the maid stops carrying this
        // sub-level either way.
        maid.setAndSyncData(InitCarryonTaskData.CARRIED, CarriedData.EMPTY);
        SESSIONS.remove(maid.getUUID());
    }

    /**
     * A live sub-level together with the level whose container holds it.
     */
    private record ResolvedSubLevel(ServerLevel level, ServerSubLevel subLevel) {}

    /** Returns null if the sub-level is gone/removed in every loaded dimension. */
    @Nullable
    private static ResolvedSubLevel resolveSubLevel(MinecraftServer server, UUID subLevelId) {
        if (server == null) {
            return null;
        }
        for (ServerLevel lvl : server.getAllLevels()) {
            ServerSubLevelContainer container = SubLevelContainer.getContainer(lvl);
            SubLevel subLevel = container != null ? container.getSubLevel(subLevelId) : null;
            if (subLevel instanceof ServerSubLevel serverSub && !serverSub.isRemoved()) {
                return new ResolvedSubLevel(lvl, serverSub);
            }
        }
        return null;
    }

    /**
     * Collects every non-air position in the plot bounds, inclusive on both ends. Each position is
     * copied with immutable() because betweenClosed reuses one mutable position.
     */
    private static List<BlockPos> enumeratePlotBlocks(ServerLevel level, ServerSubLevel subLevel) {
        List<BlockPos> out = new ArrayList<>();
        BoundingBox3ic bounds = subLevel.getPlot().getBoundingBox();
        if (bounds == null || bounds.volume() <= 0) {
            return out;
        }
        for (BlockPos pos : BlockPos.betweenClosed(bounds.minX(), bounds.minY(), bounds.minZ(),
                                                   bounds.maxX(), bounds.maxY(), bounds.maxZ())) {
            if (!level.getBlockState(pos).isAir()) {
                out.add(pos.immutable());
            }
        }
        return out;
    }

    /**
     * Makes sure the plot has a chunk for every chunk column under its bounds plus a one-chunk
     * ring; >> 4 turns a block coordinate into a chunk coordinate. Bounds x 0..20 give chunks
     * 0..1, so x runs -1..2. Chunks that already exist are left alone.
     */
    private static void ensureNeighborChunks(ServerSubLevel subLevel) {
        BoundingBox3ic bounds = subLevel.getPlot().getBoundingBox();
        if (bounds == null || bounds.volume() <= 0) return;

        ServerLevelPlot plot = subLevel.getPlot();
        int minChunkX = bounds.minX() >> 4;
        int maxChunkX = bounds.maxX() >> 4;
        int minChunkZ = bounds.minZ() >> 4;
        int maxChunkZ = bounds.maxZ() >> 4;

        for (int cx = minChunkX - 1; cx <= maxChunkX + 1; cx++) {
            for (int cz = minChunkZ - 1; cz <= maxChunkZ + 1; cz++) {
                ChunkPos chunkPos = new ChunkPos(cx, cz);
                if (plot.getChunkHolder(plot.toLocal(chunkPos)) == null) {
                    plot.newEmptyChunk(chunkPos);
                }
            }
        }
    }

    /** MC yaw -> quarter index. */
    private static int quarterFromYaw(float yawDeg) {
        // Uses the same π minus yaw angle as updatePose: yaw 0 gives π and quarter 2, yaw 90 gives
        // π/2 and quarter 1.
        double phi = Math.PI - Math.toRadians(yawDeg);
        return quarterFromAngle(phi);
    }

    /**
     * For a pure Y rotation by θ, the quaternion's y and w are sin(θ/2) and cos(θ/2), so
     * 2·atan2(y, w) recovers θ.
     */
    private static int quarterFromOrientation(Quaterniondc orientation) {
        // Rotation angle about Y, assuming a pure yaw quaternion.
        double phi = 2.0 * Math.atan2(orientation.y(), orientation.w());
        return quarterFromAngle(phi);
    }

    /**
     * Rounds to the nearest multiple of 90°, and floorMod keeps negative angles in 0..3. For
     * example, -π/2 gives k = -1, so the quarter is 3.
     */
    private static int quarterFromAngle(double phi) {
        long k = Math.round(phi / (Math.PI / 2.0));
        return (int) Math.floorMod(k, 4L);
    }

    /**
     * Prevents instances; all members are static.
     */
    private SableCarryManager() {}
}
