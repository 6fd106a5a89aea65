// Stand-in for Minecraft's net.minecraft.util.Mth.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static float wrapDegrees(float v) {
        float f = v % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }
    public static float clamp(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static int floor(double v) {
        int i = (int) v;
        return v < i ? i - 1 : i;
    }
}
