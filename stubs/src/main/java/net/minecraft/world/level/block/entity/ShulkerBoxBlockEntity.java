// Stand-in for Minecraft's ShulkerBoxBlockEntity: a container like the chest; nothing packs its contents into its drop.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class ShulkerBoxBlockEntity extends ChestBlockEntity {
    public ShulkerBoxBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }
}
