package com.bradazo.tlmcarryon.compat;

import net.neoforged.fml.ModList;

/**
 * Sable 兼容守卫。
 *
 * <p>调用方发现 Sable API 不匹配时调用 {@link #markIncompatible()}，之后本进程内
 * {@link #available()} 返回 false，所有 Sable 相关路径应据此降级或直接 no-op。
 */
public final class SableCompat {
    /**
     * Checked once when the class loads and fixed for the rest of the process.
     */
    private static final boolean LOADED = ModList.get().isLoaded("sable");
    /**
     * 是否仍认为 Sable API 兼容。
     */
    private static volatile boolean apiCompatible = true;

    /**
     * 当前 Sable 是否可安全调用。
     * 真值表：
     * - Sable 未加载 → false
     * - Sable 已加载但曾报告不兼容 → false
     * - 加载且兼容 → true
     */
    public static boolean available() {
        return LOADED && apiCompatible;
    }

    /**
     * 报告 Sable API 不兼容；此后整个进程 {@link #available()} 都返回 false。
     */
    public static void markIncompatible() {
        // Nothing in this class sets the flag back to true, so one mismatch disables Sable paths
        // until restart.
        apiCompatible = false;
    }

    private SableCompat() {
    }
}
