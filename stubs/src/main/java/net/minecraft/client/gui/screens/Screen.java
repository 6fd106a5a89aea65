// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen (stubs/ host; nothing is drawn).
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class Screen {
    private final Component title;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }
}
