/*
 * Describes a selected box of blocks as two corners plus a clicked origin. It derives the per-axis
 * bounds and inclusive sizes, and its record codec stores all three positions under corner_a,
 * corner_b and origin.
 */
package com.bradazo.tlmcarryon.entity.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;

/**
 * A box of blocks picked for a structure carry: two corners (any order) and the clicked origin.
 */
public record StructureSelection(BlockPos cornerA, BlockPos cornerB, BlockPos origin) {
    public static final Codec<StructureSelection> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            BlockPos.CODEC.fieldOf("corner_a").forGetter(StructureSelection::cornerA),
            BlockPos.CODEC.fieldOf("corner_b").forGetter(StructureSelection::cornerB),
            BlockPos.CODEC.fieldOf("origin").forGetter(StructureSelection::origin)
    ).apply(inst, StructureSelection::new));

    /** Per-axis minimum corner. */
    public BlockPos min() {
        return BlockPos.min(cornerA, cornerB);
    }

    /** Per-axis maximum corner. */
    public BlockPos max() {
        return BlockPos.max(cornerA, cornerB);
    }

    public int sizeX() {
        // Sizes count blocks inclusively and do not depend on corner order: corners at x 3 and x 5
        // give |3−5|+1 = 3, and equal corners give 1.
        return Math.abs(cornerA.getX() - cornerB.getX()) + 1;
    }

    public int sizeY() {
        return Math.abs(cornerA.getY() - cornerB.getY()) + 1;
    }

    public int sizeZ() {
        return Math.abs(cornerA.getZ() - cornerB.getZ()) + 1;
    }
}
