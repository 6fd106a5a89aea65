// Stand-in for Minecraft's class ChainedJsonException (a plain checked JSON error).
package net.minecraft.server;

import java.io.IOException;

public class ChainedJsonException extends IOException {
    public ChainedJsonException(String message) {
        super(message);
    }

    public ChainedJsonException(String message, Throwable cause) {
        super(message, cause);
    }
}
