// Stand-in for FML's net.neoforged.fml.config.ModConfig.
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public record ModConfig(Type type, ModConfigSpec spec, String modId) {
    public enum Type {
        /**
         * Only SERVER; FML also has COMMON and CLIENT.
         */
        SERVER
    }
}
