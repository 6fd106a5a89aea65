/*
 * Runs without Sable on the classpath. A baton click on planks is accepted as a block command but
 * reports sable_missing, and the planks stay in place. A mob clicked by the owner is still picked
 * up within 20 ticks.
 */
package com.bradazo.tlmcarryon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradazo.tlmcarryon.compat.SableCompat;
import com.bradazo.tlmcarryon.entity.carry.CarryHelper;
import com.bradazo.tlmcarryon.entity.data.StructureSelection;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;

/** Sable absent (run by the pom's second surefire execution): block carrying is off, mobs still work. */
class NoSableTest {
    @Test
    void blocksAreOffAndMobsStillWork() {
        TestWorld w = new TestWorld(true);
        assertFalse(SableCompat.available());
        BlockPos planks = w.place(3, 0, 3, Blocks.OAK_PLANKS.defaultBlockState());
        w.host.useOn(w.player, planks, Direction.UP);
        w.tick(20);
        assertEquals(List.of("command_block", "sable_missing"), w.messages());
        assertEquals(Blocks.OAK_PLANKS, w.level.getBlockState(planks).getBlock());
        // A direct pickUpStructure call on a one-block selection must return 5 when Sable is
        // absent.
        assertEquals(5, CarryHelper.pickUpStructure(w.maid, w.level, new StructureSelection(planks, planks, planks)));

        Mob pig = w.host.spawn(EntityType.PIG, w.level, w.origin.getX() + 4, 64, w.origin.getZ() + 1);
        w.host.interact(w.player, pig);
        w.tick(20);
        assertTrue(pig.isPassenger());
        assertTrue(CarryHelper.isCarrying(w.maid));
    }
}
