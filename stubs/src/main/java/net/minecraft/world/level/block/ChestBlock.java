// Stand-in for Minecraft's net.minecraft.world.level.block.ChestBlock.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;

public class ChestBlock extends Block {
    public ChestBlock() {
        // There is no waterlogged property, unlike Minecraft's chest.
        super(2.5F, SoundType.WOOD, BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.CHEST_TYPE);
        withBlockEntity(ChestBlockEntity::new);
    }

    /** The side the other half of a double chest is on. */
    public static Direction getConnectedDirection(BlockState state) {
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        return state.getValue(BlockStateProperties.CHEST_TYPE) == ChestType.LEFT
                ? facing.getClockWise() : facing.getCounterClockWise();
    }
}
