package com.bradazo.tlmcarryon.entity.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;

/**
 * Task data on what a maid is actually carrying.
 *
 * <p>Like {@link CarryCommand}, all variants share a single shape —
 * irrelevant fields are stubbed ({@link #NIL_UUID}, {@link BlockPos#ZERO})
 * instead of {@code null}.</p>
 *
 * <p>For {@link CarryType#BLOCK} carries the carried block is identified
 * by {@code subLevelId}.</p>
 *
 * <p>For {@link CarryType#ENTITY} carries the carried entity is
 * identified by {@code entityUuid}.</p>
 */
public record CarriedData(
        CarryType type,
        UUID subLevelId,
        UUID entityUuid,
        BlockPos originPos
) {
    /** Sentinel used in place of {@code null} for an unused UUID field. */
    public static final UUID NIL_UUID = new UUID(0L, 0L);

    /**
     * What every clear writes; isEmpty() is true for it.
     */
    public static final CarriedData EMPTY = new CarriedData(
            CarryType.NONE, NIL_UUID, NIL_UUID, BlockPos.ZERO
    );

    /**
     * Optional fields fall back to NIL_UUID or BlockPos.ZERO, so an entry holding only "type"
     * decodes with nil ids and isEmpty() reports it as empty.
     */
    public static final Codec<CarriedData> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            CarryType.CODEC.fieldOf("type").forGetter(CarriedData::type),
            UUIDUtil.CODEC.optionalFieldOf("sub_level_id", NIL_UUID).forGetter(CarriedData::subLevelId),
            UUIDUtil.CODEC.optionalFieldOf("entity_uuid", NIL_UUID).forGetter(CarriedData::entityUuid),
            BlockPos.CODEC.optionalFieldOf("origin_pos", BlockPos.ZERO).forGetter(CarriedData::originPos)
    ).apply(inst, CarriedData::new));

    /**
     * A non-NONE type still counts as empty when its identifying UUID is nil: ENTITY checks
     * entityUuid, every other type checks subLevelId.
     */
    public boolean isEmpty() {
        return switch (type) {
            case NONE -> true;
            case ENTITY -> NIL_UUID.equals(entityUuid);
            default -> NIL_UUID.equals(subLevelId);
        };
    }

    // ──────── Factories ──────────────────────────────────────────────────────

    public static CarriedData subLevel(UUID subLevelId, BlockPos origin) {
        // immutable() keeps a mutable position passed in from changing the stored record later.
        return new CarriedData(
                CarryType.BLOCK, subLevelId, NIL_UUID, origin.immutable()
        );
    }

    public static CarriedData entity(UUID uuid) {
        return new CarriedData(CarryType.ENTITY, NIL_UUID, uuid, BlockPos.ZERO);
    }

    /**
     * A sub-level body currently carried as a physics payload;
     * {@code anchor} is stored as the origin position.
     */
    public static CarriedData physics(UUID subLevelId, BlockPos anchor) {
        return new CarriedData(
                CarryType.PHYSICS, subLevelId, NIL_UUID, anchor.immutable()
        );
    }

    /**
     * True if this is a {@link CarryType#BLOCK}, {@link CarryType#STRUCTURE}
     * or {@link CarryType#PHYSICS} carry with a non-NIL {@code subLevelId}.
     */
    public boolean hasSubLevel() {
        // ENTITY and NONE always give false here, whatever their UUID fields hold.
        return (type == CarryType.BLOCK || type == CarryType.STRUCTURE || type == CarryType.PHYSICS)
                && !NIL_UUID.equals(subLevelId);
    }
}
