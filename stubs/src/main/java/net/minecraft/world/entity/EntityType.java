// Stand-in for Minecraft's net.minecraft.world.entity.EntityType: a registered factory with a size.
package net.minecraft.world.entity;

import java.util.function.BiFunction;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    public static final EntityType<Mob> PIG = register("pig", Mob::new, 0.9F, 0.9F);
    public static final EntityType<Mob> COW = register("cow", Mob::new, 0.9F, 1.4F);
    public static final EntityType<Player> PLAYER = register("player", null, 0.6F, 1.8F);

    @Nullable
    private final BiFunction<EntityType<T>, Level, T> factory;
    private final EntityDimensions dimensions;

    private EntityType(@Nullable BiFunction<EntityType<T>, Level, T> factory, float width, float height) {
        this.factory = factory;
        this.dimensions = new EntityDimensions(width, height);
    }

    /** Host: registers a type under an id ("minecraft:" when none is given). */
    public static <T extends Entity> EntityType<T> register(String id, @Nullable BiFunction<EntityType<T>, Level, T> factory,
                                                            float width, float height) {
        return BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.parse(id), new EntityType<>(factory, width, height));
    }

    public static ResourceLocation getKey(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }

    public boolean is(TagKey<EntityType<?>> tag) {
        return BuiltInRegistries.ENTITY_TYPE.isInTag(tag, this);
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    public String getDescriptionId() {
        ResourceLocation id = getKey(this);
        return "entity." + id.getNamespace() + "." + id.getPath();
    }

    @Nullable
    public T create(Level level) {
        return factory == null ? null : factory.apply(this, level);
    }

    /** Creates the entity saved under "id", loads it, hands it to {@code onLoaded}, then its passengers. */
    @Nullable
    public static Entity loadEntityRecursive(CompoundTag tag, Level level, Function<Entity, Entity> onLoaded) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        EntityType<?> type = id == null ? null : BuiltInRegistries.ENTITY_TYPE.get(id);
        Entity entity = type == null ? null : type.create(level);
        if (entity == null) {
            return null;
        }
        // An exception thrown while loading propagates here, whereas Minecraft catches it, logs it
        // and treats the entity as absent.
        entity.load(tag);
        entity = onLoaded.apply(entity);
        if (entity != null && tag.contains("Passengers", Tag.TAG_LIST)) {
            ListTag passengers = tag.getList("Passengers", Tag.TAG_COMPOUND);
            for (int i = 0; i < passengers.size(); i++) {
                Entity passenger = loadEntityRecursive(passengers.getCompound(i), level, onLoaded);
                if (passenger != null) {
                    passenger.startRiding(entity, true);
                }
            }
        }
        return entity;
    }

    @Override
    public String toString() {
        return String.valueOf(getKey(this));
    }
}
