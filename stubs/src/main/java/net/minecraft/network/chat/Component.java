// Stand-in for Minecraft's net.minecraft.network.chat.Component.
package net.minecraft.network.chat;

import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component {
    /** The text as shown: translation keys resolved through the en_us language files on the classpath. */
    String getString();

    ComponentContents getContents();

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, args));
    }

    static MutableComponent literal(String text) { return new MutableComponent(new PlainTextContents(text)); }
}
