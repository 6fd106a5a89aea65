// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent.
package net.minecraft.network.chat;

import java.util.EnumSet;
import net.minecraft.ChatFormatting;

public final class MutableComponent implements Component {
    private final ComponentContents contents;
    private final EnumSet<ChatFormatting> formatting = EnumSet.noneOf(ChatFormatting.class);

    public MutableComponent(ComponentContents contents) { this.contents = contents; }

    /** A colour replaces the previous colour; RESET clears everything. */
    public MutableComponent withStyle(ChatFormatting format) {
        if (format == ChatFormatting.RESET) formatting.clear();
        else {
            if (format.isColor()) formatting.removeIf(ChatFormatting::isColor);
            formatting.add(format);
        }
        return this;
    }

    @Override public ComponentContents getContents() { return contents; }
    @Override public String getString() { return contents.resolve(); }

    @Override public boolean equals(Object o) {
        // Equality compares contents and formatting only; Minecraft's MutableComponent also
        // compares sibling components, which this stub does not hold.
        return this == o || o instanceof MutableComponent c && c.contents.equals(contents) && c.formatting.equals(formatting);
    }
    @Override public int hashCode() { return 31 * contents.hashCode() + formatting.hashCode(); }
    @Override public String toString() { return formatting.isEmpty() ? contents.toString() : contents + formatting.toString(); }
}
