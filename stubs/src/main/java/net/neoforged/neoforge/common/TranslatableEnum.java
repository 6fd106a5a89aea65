// Stand-in for NeoForge's net.neoforged.neoforge.common.TranslatableEnum.
package net.neoforged.neoforge.common;

import net.minecraft.network.chat.Component;

public interface TranslatableEnum {
    Component getTranslatedName();
}
