// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredRegister: entries land in BuiltInRegistries.ITEM on RegisterEvent.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    protected final String namespace;

    protected DeferredRegister(String namespace) {
        this.namespace = namespace;
    }

    public static Items createItems(String modid) {
        return new Items(modid);
    }

    public static class Items extends DeferredRegister<Item> {
        private final Map<DeferredItem<? extends Item>, Supplier<? extends Item>> entries = new LinkedHashMap<>();

        Items(String namespace) {
            super(namespace);
        }

        public <I extends Item> DeferredItem<I> register(String name, Supplier<? extends I> supplier) {
            DeferredItem<I> holder = new DeferredItem<>(ResourceLocation.fromNamespaceAndPath(namespace, name));
            entries.put(holder, supplier);
            return holder;
        }

        public void register(IEventBus bus) {
            // Fills every entry on any RegisterEvent, while NeoForge registers only when the event
            // is for the item registry.
            bus.addListener(RegisterEvent.class, event -> entries.forEach(this::fill));
        }

        @SuppressWarnings("unchecked")
        private <I extends Item> void fill(DeferredItem<I> holder, Supplier<? extends Item> supplier) {
            holder.value = BuiltInRegistries.ITEM.register(holder.getId(), (I) supplier.get());
        }
    }
}
