// Stand-in for NeoForge's net.neoforged.neoforge.client.gui.ConfigurationScreen: lists each config entry with its translated name and value.
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.TranslatableEnum;

public class ConfigurationScreen extends Screen {
    private final ModContainer container;

    /**
     * The parent is not kept here, while NeoForge's screen goes back to it when closed.
     */
    public ConfigurationScreen(ModContainer container, Screen parent) {
        super(Component.translatable(container.getModId() + ".configuration.title"));
        this.container = container;
    }

    /** The lines shown: "name: value" per entry, an enum value by its translated name. */
    public List<String> lines() {
        // NeoForge's screen has no such method and shows the entries as editable widgets.
        List<String> lines = new ArrayList<>();
        for (ModConfig config : container.getConfigs()) {
            for (ModConfigSpec.ConfigValue<?> value : config.spec().getValues()) {
                Object v = value.get();
                String shown = v instanceof TranslatableEnum e ? e.getTranslatedName().getString() : String.valueOf(v);
                if (v instanceof Enum<?> e) {
                    List<String> choices = new ArrayList<>();
                    for (Object c : e.getDeclaringClass().getEnumConstants()) {
                        choices.add(c instanceof TranslatableEnum t ? t.getTranslatedName().getString() : c.toString());
                    }
                    shown += " " + choices;
                }
                lines.add(Component.translatable(container.getModId() + ".configuration." + value.getPath()).getString()
                        + ": " + shown);
            }
        }
        return lines;
    }
}
