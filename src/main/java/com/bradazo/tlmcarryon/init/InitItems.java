/*
 * Declares the mod's deferred item register, scoped to the mod id, and registers the command baton
 * into it as a non-stacking uncommon item; the register has to be attached to the mod event bus
 * for its entries to exist.
 */
package com.bradazo.tlmcarryon.init;

import com.bradazo.tlmcarryon.TouhouLittleMaidCarryon;
import com.bradazo.tlmcarryon.item.CommandBatonItem;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * 注册本模组的所有物品（指挥棒等）。
 */
public final class InitItems {
    /** 该模组的物品延迟注册表。 */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems(TouhouLittleMaidCarryon.MODID);

    // 指挥棒：不可堆叠（stacksTo(1)），稀有度 UNCOMMON。
    public static final DeferredItem<CommandBatonItem> COMMAND_BATON = ITEMS.register("command_baton",
            () -> new CommandBatonItem(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));

    /**
     * The private constructor keeps this holder class from being instantiated.
     */
    private InitItems() {
    }
}
