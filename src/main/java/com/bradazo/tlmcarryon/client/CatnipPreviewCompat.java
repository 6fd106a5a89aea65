/*
 * Draws block-group previews through catnip's Outliner using reflection. The first call to
 * available() runs init() once, which looks up the Outliner methods and an optional glue face
 * texture; any lookup failure leaves available false for the session. showCluster calls the cached
 * methods in a fixed order: get the Outliner, open a cluster under the slot, set the colour, add
 * optional face textures, disable line normals and set the line width. A reflection error at
 * runtime also sets available to false.
 */
package com.bradazo.tlmcarryon.client;

import com.bradazo.tlmcarryon.TouhouLittleMaidCarryon;

import java.lang.reflect.Method;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.neoforged.fml.ModList;

/**
 * 通过反射调用 catnip 的 Outliner 绘制多方块范围预览——
 * catnip 不作为编译依赖。init() 中任一反射查找失败则交回内置线框预览。
 */
public final class CatnipPreviewCompat {

    /** 预览方块组的轮廓颜色 */
    public static final int COLOR_PASSIVE = 0x4D9162;
    /** 高亮轮廓颜色 */
    public static final int COLOR_HIGHLIGHT = 0x68C586;

    /**
     * initialized guards the one-time lookup, and available records whether it succeeded.
     */
    private static boolean initialized = false;
    private static boolean available = false;

    private static Method mGetInstance;
    private static Method mShowCluster;
    private static Method mColored;
    private static Method mWithFaceTextures;
    private static Method mDisableLineNormals;
    private static Method mLineWidth;

    /** 预览面使用的胶水纹理，找不到时为 null */
    private static Object glueTexture;

    private CatnipPreviewCompat() {}

    /** 缓存式可用性检查——安全多次呼叫 */
    public static boolean available() {
        if (!initialized) {
            init();
        }
        return available;
    }

    private static void init() {
        // Set before the lookups, so a failed init is not retried on later available() calls.
        initialized = true;
        try {
            Class<?> outlinerClass = Class.forName("net.createmod.catnip.outliner.Outliner");
            Class<?> paramsClass =
                    Class.forName("net.createmod.catnip.outliner.Outline$OutlineParams");
            mGetInstance = outlinerClass.getMethod("getInstance");
            mShowCluster = outlinerClass.getMethod("showCluster", Object.class, Iterable.class);
            mColored = paramsClass.getMethod("colored", int.class);
            mWithFaceTextures = paramsClass.getMethod("withFaceTextures",
                    Class.forName("net.createmod.catnip.render.BindableTexture"),
                    Class.forName("net.createmod.catnip.render.BindableTexture"));
            mDisableLineNormals = paramsClass.getMethod("disableLineNormals");
            mLineWidth = paramsClass.getMethod("lineWidth", float.class);
            // The texture is optional: a null result still leaves available true, and showCluster
            // then skips the face textures.
            glueTexture = findGlueTexture();
            available = true;
        } catch (ReflectiveOperationException | LinkageError e) {
            available = false;
            TouhouLittleMaidCarryon.LOGGER.warn(
                    "[CarryOn] catnip Outliner reflection init failed (Create/Simulated version mismatch?) — falling back to built-in wireframe preview: {}",
                    e.toString());
        }
    }

    private static Object findGlueTexture() {
        // 优先使用 Create 的胶水纹理，其次 Simulated 的蜂蜜胶纹理
        if (ModList.get().isLoaded("create")) {
            try {
                Class<?> c = Class.forName("com.simibubi.create.AllSpecialTextures");
                return c.getField("GLUE").get(null);
            } catch (ReflectiveOperationException | LinkageError ignored) {
            }
        }
        if (ModList.get().isLoaded("simulated")) {
            try {
                Class<?> c = Class.forName("dev.simulated_team.simulated.index.SimSpecialTextures");
                return c.getField("HONEY_GLUE").get(null);
            } catch (ReflectiveOperationException | LinkageError ignored) {
            }
        }
        return null;
    }

    /**
     * 让 catnip Outliner 渲染该方块集合。
     * 失败时返回 false，并永久回退到线框预览。
     */
    public static boolean showCluster(
            Object slot, Set<BlockPos> cluster, int color) {
        if (!available()) {
            return false;
        }
        try {
            Object outliner = mGetInstance.invoke(null);
            // showCluster returns the params object that the following calls configure.
            Object params = mShowCluster.invoke(outliner, slot, cluster);
            mColored.invoke(params, color);
            if (glueTexture != null) {
                mWithFaceTextures.invoke(params, glueTexture, glueTexture);
            }
            mDisableLineNormals.invoke(params);
            // The line width is 1/64 of a block, which is 0.015625.
            mLineWidth.invoke(params, 1f / 64f);
            return true;

        } catch (ReflectiveOperationException | LinkageError e) {
            // Clearing available while initialized stays true makes every later available() return
            // false, so the tick handler stops and onRenderLevel's wireframe takes over from then
            // on.
            available = false;
            TouhouLittleMaidCarryon.LOGGER.warn(
                    "[CarryOn] catnip Outliner failed at runtime — permanently falling back to wireframe preview: {}",
                    e.toString());
            return false;
        }
    }
}
