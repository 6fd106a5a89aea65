// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTab: a tab's contents.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

public class CreativeModeTab {
    private final List<ItemStack> items = new ArrayList<>();

    public List<ItemStack> getDisplayItems() {
        return items;
    }
}
