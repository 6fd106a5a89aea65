// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntity.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    private final BlockPos worldPosition;
    /**
     * Fixed at creation, while Minecraft's block entity can have its state replaced later.
     */
    private final BlockState blockState;

    public BlockEntity(BlockPos pos, BlockState state) {
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public CompoundTag saveWithoutMetadata() {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        loadAdditional(tag);
    }

    protected void saveAdditional(CompoundTag tag) {
    }

    protected void loadAdditional(CompoundTag tag) {
    }
}
