package com.bradazo.tlmcarryon.entity.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;

/**
 * Task data describing what a maid has been told to carry.
 *
 * <p>Unused fields are stubbed with {@link BlockPos#ZERO} /
 * {@link #NIL_UUID} rather than {@code null} (except {@link #selection},
 * which is encoded as an all-zero selection when {@code null}).</p>
 *
 * <p>Interpretation depends on {@link #type}:
 * <ul>
 *   <li>{@link CarryType#BLOCK} — {@code blockPos} is the pick target.</li>
 *   <li>{@link CarryType#ENTITY} — {@code entityUuid} identifies the mob.</li>
 *   <li>{@link CarryType#STRUCTURE} — two meanings depending on shape:
 *       <ul>
 *         <li><b>Pick mode</b>: {@link #selection} holds two non-zero
 *             corners; {@link #blockPos} mirrors the selection origin.</li>
 *         <li><b>Place mode</b>: {@link #selection} is {@code null} or has
 *             zero corners; {@link #blockPos} acts as the paste origin.</li>
 *       </ul></li>
 *   <li>{@link CarryType#PHYSICS} — {@code entityUuid} holds the sub-level
 *       id and {@code blockPos} the anchor.</li>
 * </ul></p>
 */
public record CarryCommand(
        CarryType type,
        BlockPos blockPos,
        UUID entityUuid,
        StructureSelection selection,
        /**
         * Plot-local placement anchor; {@link BlockPos#ZERO} when unset.
         */
        BlockPos hoverPlot
) {
    /**
     * Same nil value as CarriedData.NIL_UUID, so nil checks agree across both records.
     */
    public static final UUID NIL_UUID = new UUID(0L, 0L);

    /**
     * Holds a null selection; once encoded and decoded it comes back as a non-null all-zero
     * selection.
     */
    public static final CarryCommand EMPTY = new CarryCommand(
            CarryType.NONE, BlockPos.ZERO, NIL_UUID, null, BlockPos.ZERO
    );

    /**
     * A null selection is written as an all-zero selection and read back non-null, so decoding
     * never yields null; isPlaceStructure treats both forms as place mode.
     */
    public static final Codec<CarryCommand> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            CarryType.CODEC.fieldOf("type").forGetter(CarryCommand::type),
            BlockPos.CODEC.optionalFieldOf("block_pos", BlockPos.ZERO).forGetter(CarryCommand::blockPos),
            UUIDUtil.CODEC.optionalFieldOf("entity_uuid", NIL_UUID).forGetter(CarryCommand::entityUuid),
            StructureSelection.CODEC
                    .optionalFieldOf("selection", new StructureSelection(
                            BlockPos.ZERO, BlockPos.ZERO, BlockPos.ZERO))
                    .forGetter(c -> c.selection == null
                            ? new StructureSelection(BlockPos.ZERO, BlockPos.ZERO, BlockPos.ZERO)
                            : c.selection),
            BlockPos.CODEC.optionalFieldOf("hover_plot", BlockPos.ZERO).forGetter(CarryCommand::hoverPlot)
    ).apply(inst, CarryCommand::new));

    public static CarryCommand block(BlockPos pos) {
        return new CarryCommand(CarryType.BLOCK, pos.immutable(), NIL_UUID, null, BlockPos.ZERO);
    }

    public static CarryCommand entity(UUID uuid) {
        return new CarryCommand(CarryType.ENTITY, BlockPos.ZERO, uuid, null, BlockPos.ZERO);
    }

    /** Two-corner pick of a structure region. */
    public static CarryCommand pickStructure(StructureSelection selection) {
        // blockPos mirrors the selection origin; a null selection throws here.
        return new CarryCommand(CarryType.STRUCTURE, selection.origin().immutable(), NIL_UUID, selection, BlockPos.ZERO);
    }

    /** Place mode: {@code targetOrigin} is where the maid places the structure. */
    public static CarryCommand placeStructure(BlockPos targetOrigin) {
        return new CarryCommand(CarryType.STRUCTURE, targetOrigin.immutable(), NIL_UUID, null, BlockPos.ZERO);
    }

    /**
     * Physics carry of a sub-level. A {@code null} {@code hoverPlot}
     * is stored as {@link BlockPos#ZERO}.
     */
    public static CarryCommand physics(UUID subLevelId, BlockPos anchor, BlockPos hoverPlot) {
        // For PHYSICS the sub-level id sits in the entityUuid slot, unlike CarriedData, which
        // keeps it in subLevelId.
        return new CarryCommand(
                CarryType.PHYSICS, anchor.immutable(), subLevelId, null,
                hoverPlot != null ? hoverPlot.immutable() : BlockPos.ZERO
        );
    }

    /**
     * Only NONE counts as empty; an ENTITY command with a nil uuid is not empty, unlike
     * CarriedData.isEmpty.
     */
    public boolean isEmpty() {
        return type == CarryType.NONE;
    }

    /** True when a {@link CarryType#STRUCTURE} command is in place-mode. */
    public boolean isPlaceStructure() {
        if (type != CarryType.STRUCTURE) return false;
        // Only the two corners are checked, not the origin, so a pick whose corners are both
        // BlockPos.ZERO also reads as place mode.
        return selection == null || (selection.cornerA().equals(BlockPos.ZERO)
                && selection.cornerB().equals(BlockPos.ZERO));
    }
}
