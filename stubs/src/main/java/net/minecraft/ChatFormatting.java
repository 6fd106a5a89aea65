// Stand-in for Minecraft's net.minecraft.ChatFormatting.
package net.minecraft;

public enum ChatFormatting {
    GRAY('7'), DARK_GRAY('8'), AQUA('b'), WHITE('f'), RESET('r');

    private final char code;

    ChatFormatting(char code) { this.code = code; }

    public boolean isColor() { return ordinal() <= WHITE.ordinal(); }

    @Override public String toString() { return "\u00a7" + code; }
}
