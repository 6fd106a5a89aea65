/*
 * While the player holds the command baton in mode 0, marks which blocks one lift would take. Each
 * client tick computes the group with computePreview and hands it to catnip's Outliner when
 * CatnipPreviewCompat is available. Otherwise onRenderLevel computes the same group and draws line
 * boxes itself, so only one path renders. computeGroup caches its result per target and level for
 * REFRESH_INTERVAL game ticks. Any state that stops the preview clears the cache, so the next
 * valid target is computed at once.
 */
package com.bradazo.tlmcarryon.client;

import com.bradazo.tlmcarryon.TouhouLittleMaidCarryon;
import com.bradazo.tlmcarryon.compat.GlueCompat;
import com.bradazo.tlmcarryon.compat.SableCompat;
import com.bradazo.tlmcarryon.entity.carry.CarryHelper;
import com.bradazo.tlmcarryon.item.CommandBatonItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * 手持指挥棒时在世界中实时标出将被一次举起的方块组
 *（参见 {@link CarryHelper#detectBlockGroup}）。
 * 目标不变时按固定间隔才重算。
 * <p>catnip 不可用时用 {@link LevelRenderer#renderLineBox} 画线框兜底。
 */
@EventBusSubscriber(modid = TouhouLittleMaidCarryon.MODID,
        value = Dist.CLIENT)
public final class CarryBatonPreviewRenderer {
    /**
     * Number of game ticks a cached group is reused for an unchanged target and level.
     */
    private static final int REFRESH_INTERVAL = 10;
    /**
     * The same identity object is passed as the Outliner slot on every call, so the preview is
     * addressed under one key across ticks.
     */
    private static final Object OUTLINER_SLOT = new Object();

    private static BlockPos cachedTarget = null;
    private static List<BlockPos> cachedGroup = List.of();
    private static Level cachedLevel = null;
    private static long lastRefresh = -REFRESH_INTERVAL;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            clearCache();
            return;
        }
        // Without catnip this handler stops here, and onRenderLevel draws the preview instead.
        if (!CatnipPreviewCompat.available()) {
            return; // Create/Simulated 不在或 reflection 失败——由下面的线框兜底渲染接手
        }
        Set<BlockPos> group = computePreview(mc);
        if (group == null) {
            return; // 无需预览
        }
        // 通过反射调用 catnip Outliner 绘制预览
        CatnipPreviewCompat.showCluster(OUTLINER_SLOT, group, CatnipPreviewCompat.COLOR_PASSIVE);
    }

    /** Catnip 不可用时的兜底渲染：直接画线框 */
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Drawing only in the AFTER_TRANSLUCENT_BLOCKS stage emits the boxes once per frame
        // instead of once per stage.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        if (CatnipPreviewCompat.available()) {
            return; // catnip 会自己渲染——避免双重绘制
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || mc.options.hideGui) {
            return;
        }
        Set<BlockPos> group = computePreview(mc);
        if (group == null) {
            return;
        }

        PoseStack poseStack = event.getPoseStack();
        Vec3 cam = event.getCamera().getPosition();
        MultiBufferSource.BufferSource buffers =
                mc.renderBuffers().bufferSource();
        VertexConsumer consumer =
                buffers.getBuffer(RenderType.lines());
        for (BlockPos pos : group) {
            poseStack.pushPose();
            // Positions are shifted by the camera position because the pose stack here is
            // camera-relative.
            poseStack.translate(pos.getX() - cam.x, pos.getY() - cam.y, pos.getZ() - cam.z);
            // The box runs from 0.002 to 0.998 in the block so its lines sit just inside the block
            // faces; the last three arguments are the line normal components.
            LevelRenderer.renderLineBox(poseStack, consumer,
                    0.002, 0.002, 0.002, 0.998, 0.998, 0.998,
                    FALLBACK_R, FALLBACK_G, FALLBACK_B, FALLBACK_A,
                    0f, 1f, 0f);
            poseStack.popPose();
        }
        // Flushes the line batch right away so the boxes are drawn during this stage.
        buffers.endBatch(RenderType.lines());
    }

    /** 返回需要预览的方块组，无需预览时返回 null */
    private static Set<BlockPos> computePreview(Minecraft mc) {
        if (mc.player.isSpectator()) {
            clearCache();
            return null;
        }
        ItemStack stack = mc.player.getMainHandItem();
        if (!(stack.getItem() instanceof CommandBatonItem)) {
            clearCache();
            return null;
        }
        // Only mode 0 previews; any other mode, or a hidden GUI, clears the cache.
        if (CommandBatonItem.getMode(stack) != 0 || mc.options.hideGui) {
            clearCache();
            return null;
        }
        // A hit on an entity, a miss, or a targeted air block ends the preview.
        if (!(mc.hitResult instanceof BlockHitResult hit)
                || mc.level.getBlockState(hit.getBlockPos()).isAir()) {
            clearCache();
            return null;
        }
        // Without Sable, block and structure carrying is off, so nothing is previewed.
        if (!SableCompat.available()) {
            clearCache();
            return null;
        }
        List<BlockPos> group = computeGroup(mc.level, hit.getBlockPos(), mc.level.getGameTime());
        // A single block and the empty list from the size or carryability checks both mean nothing
        // to show; the cache is kept, so the same target is not rescanned every tick.
        if (group.size() <= 1) {
            return null; // 无组可预览（单方块 / 超出体积 / 含不可搬运方块）
        }
        // Copied into a HashSet to fit the Set parameter of showCluster.
        return new HashSet<>(group);
    }

    private static List<BlockPos> computeGroup(Level level, BlockPos target, long gameTime) {
        // A cache hit needs the same target and level, and a gameTime in [lastRefresh, lastRefresh
        // + 10). For example, lastRefresh 100 serves ticks 100–109 and recomputes at 110; a game
        // time earlier than lastRefresh also forces a recompute.
        if (target.equals(cachedTarget) && level == cachedLevel
                && gameTime >= lastRefresh && (gameTime - lastRefresh) < REFRESH_INTERVAL) {
            return cachedGroup;
        }
        lastRefresh = gameTime;
        // An immutable copy, so the cache key cannot change if the caller's position is mutated
        // later.
        cachedTarget = target.immutable();
        cachedLevel = level;

        // 优先级 1——会被整体举起的胶水组
        List<BlockPos> glueGroup = GlueCompat.collectGlueGroup(level, target);
        // A glue group of more than one block takes priority over multiblock detection.
        if (glueGroup.size() > 1) {
            cachedGroup = glueGroup;
            return cachedGroup;
        }

        // 优先级 2——多方块探测结果
        List<BlockPos> corners = CarryHelper.detectBlockGroup(level, target);
        // A single position means no multiblock was found; it is cached as is, and computePreview
        // treats it as nothing to preview.
        if (corners.size() == 1) {
            cachedGroup = corners;
            return cachedGroup;
        }

        // 优先级 3——结构体积预览, 仅 ≤16×32×16 且全部可搬运
        BlockPos min = corners.get(0);
        BlockPos max = corners.get(0);
        for (BlockPos p : corners) {
            min = BlockPos.min(min, p);
            max = BlockPos.max(max, p);
        }
        int sizeX = max.getX() - min.getX() + 1;
        int sizeY = max.getY() - min.getY() + 1;
        int sizeZ = max.getZ() - min.getZ() + 1;
        // A box larger than 16×32×16 caches an empty list, so no preview is shown.
        if (sizeX > 16 || sizeY > 32 || sizeZ > 16) {
            cachedGroup = List.of();
            return cachedGroup;
        }
        List<BlockPos> selection = new ArrayList<>();
        // Every non-air block in the box must pass canCarryInStructure; a single failure empties
        // the whole result, so the preview is all or nothing.
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            if (level.getBlockState(pos).isAir()) {
                continue;
            }
            if (!CarryHelper.canCarryInStructure(level.getBlockState(pos), level, pos)) {
                cachedGroup = List.of();
                return cachedGroup;
            }
            // betweenClosed reuses one mutable position, so each kept entry must be copied.
            selection.add(pos.immutable());
        }
        cachedGroup = selection;
        return cachedGroup;
    }

    /** 清空预览缓存 */
    private static void clearCache() {
        cachedTarget = null;
        cachedGroup = List.of();
        cachedLevel = null;
        lastRefresh = -REFRESH_INTERVAL;
    }

    /**
     * Colour and alpha of the fallback wireframe, as 0–1 floats.
     */
    private static final float FALLBACK_R = 1.0f;
    private static final float FALLBACK_G = 0.6f;
    private static final float FALLBACK_B = 0.1f;
    private static final float FALLBACK_A = 0.55f;

    private CarryBatonPreviewRenderer() {}
}
