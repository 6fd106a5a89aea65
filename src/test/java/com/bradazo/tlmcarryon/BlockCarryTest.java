/*
 * Exercises the command baton and the maid's block carrying from end to end. A test clicks with
 * the baton or interacts with the maid, ticks the world so her brain can act, then checks the
 * level, her CARRIED and COMMAND data, the sounds, chat bubbles and player messages. The helpers
 * follow one order: lift clicks and then waits, putDown rebinds the baton, switches it to place
 * mode, clicks the floor and waits, and carried resolves the load's sub-level from her data.
 */
package com.bradazo.tlmcarryon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradazo.tlmcarryon.entity.carry.CarryHelper;
import com.bradazo.tlmcarryon.entity.data.CarriedData;
import com.bradazo.tlmcarryon.entity.data.CarryType;
import com.bradazo.tlmcarryon.init.InitCarryonTaskData;
import com.bradazo.tlmcarryon.item.CommandBatonItem;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3d;

import standin.GlueEntity;

/** The baton and the block jobs, from the player's click through the maid's brain. */
class BlockCarryTest {
    /**
     * Finds the load through the sub-level id in the maid's CARRIED data. Callers use it only
     * after a lift, while that id names a live server sub-level, which the cast requires.
     */
    static ServerSubLevel carried(TestWorld w) {
        CarriedData data = w.maid.getData(InitCarryonTaskData.CARRIED);
        return (ServerSubLevel) SubLevelContainer.getContainer(w.level).getSubLevel(data.subLevelId());
    }

    /**
     * Clicks the top face of pos with the baton, then gives her 30 ticks to reach the block and
     * lift it; the single-block test asserts against the same wait.
     */
    static void lift(TestWorld w, BlockPos pos) {
        w.host.useOn(w.player, pos, Direction.UP);
        w.tick(30);
    }

    /**
     * A structure pick leaves the baton unbound, so she is interacted with first to bind it again
     * before the mode switch. The load is expected on the block above floor, and 40 ticks cover
     * the walk and the placement.
     */
    static void putDown(TestWorld w, BlockPos floor) {
        w.host.interact(w.player, w.maid);
        CommandBatonItem.setMode(w.baton, CommandBatonItem.MODE_PLACE);
        w.host.useOn(w.player, floor, Direction.UP);
        w.tick(40);
    }

    /**
     * A sneaking interaction does not bind. A plain one binds, sends "bound", plays the scute-drop
     * sound and puts her name on the second tooltip line. A sneaking use in the air unbinds, and
     * "unbound" is the second message.
     */
    @Test
    void bindAndUnbind() {
        TestWorld w = new TestWorld(false);
        w.player.setShiftKeyDown(true);
        w.host.interact(w.player, w.maid);
        assertFalse(CommandBatonItem.hasBinding(w.baton));
        w.player.setShiftKeyDown(false);
        w.host.interact(w.player, w.maid);
        assertTrue(CommandBatonItem.hasBinding(w.baton));
        assertEquals(List.of("bound"), w.messages());
        assertTrue(w.level.playedSounds.contains("minecraft:entity.armadillo.scute_drop"));
        assertTrue(w.host.tooltip(w.baton).get(1).getString().contains("Maid"));

        w.player.setShiftKeyDown(true);
        w.host.use(w.player);
        assertFalse(CommandBatonItem.hasBinding(w.baton));
        assertEquals("unbound", w.messages().get(1));
    }

    @Test
    void liftsASingleBlock() {
        TestWorld w = new TestWorld(true);
        BlockPos pos = w.place(6, 0, 3, Blocks.OAK_PLANKS.defaultBlockState());
        w.host.useOn(w.player, pos, Direction.UP);
        assertEquals(List.of("command_block"), w.messages());
        w.tick(30);
        assertTrue(w.level.getBlockState(pos).isAir());
        assertEquals(CarryType.BLOCK, w.maid.getData(InitCarryonTaskData.CARRIED).type());
        ServerSubLevel sub = carried(w);
        // The lifted block now sits at the centre block of the sub-level's plot, while its old
        // world position is air.
        assertEquals(Blocks.OAK_PLANKS, w.level.getBlockState(sub.getPlot().getCenterBlock()).getBlock());
        assertTrue(w.level.playedSounds.contains("minecraft:block.wood.break"));
        assertEquals(1, w.maid.getChatBubbleManager().getChatBubbleDataCollection().size());
        assertTrue(w.maid.getData(InitCarryonTaskData.COMMAND).isEmpty());
    }

    @Test
    void liftsADoorAsOneStructure() {
        TestWorld w = new TestWorld(true);
        BlockState door = Blocks.OAK_DOOR.defaultBlockState();
        BlockPos lower = w.place(5, 0, 0, door.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.LOWER));
        BlockPos upper = w.place(5, 1, 0, door.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER));
        // Clicking either half of a door counts as a structure pick, so both halves go up together
        // and the mass tracker reports 2.
        w.host.useOn(w.player, upper, Direction.NORTH);
        assertEquals(List.of("command_structure"), w.messages());
        w.tick(30);
        assertTrue(w.level.getBlockState(lower).isAir() && w.level.getBlockState(upper).isAir());
        assertEquals(2, carried(w).getMassTracker().getMass(), 0.0);
        assertFalse(CommandBatonItem.hasBinding(w.baton), "the baton is unbound after a structure pick");
    }

    @Test
    void liftsAGluedPairAndRespawnsTheGlue() {
        TestWorld w = new TestWorld(true);
        BlockPos a = w.place(5, 0, 2, Blocks.OAK_PLANKS.defaultBlockState());
        BlockPos b = w.place(6, 0, 2, Blocks.STONE.defaultBlockState());
        GlueEntity glue = GlueEntity.between(w.level, a, b);
        w.level.addFreshEntity(glue);
        // The glue entity joining a and b turns the click into a structure pick, and lifting
        // removes the glue.
        w.host.useOn(w.player, a, Direction.UP);
        assertEquals(List.of("command_structure"), w.messages());
        w.tick(30);
        assertTrue(w.level.getBlockState(a).isAir() && w.level.getBlockState(b).isAir());
        assertTrue(glue.isRemoved());

        putDown(w, w.at(10, -1, 10));
        // Maps a non-empty carry to a string, so a failure reads "still carrying".
        assertNull(w.maid.getData(InitCarryonTaskData.CARRIED).isEmpty() ? null : "still carrying");
        // After placing there must be exactly one live glue, searched for within 30 blocks of the
        // old glue's box.
        List<Entity> glues = w.level.getEntities(null, glue.getBoundingBox().inflate(30), e -> e instanceof GlueEntity g && !g.isRemoved());
        assertEquals(1, glues.size());
        long covered = BlockPos.betweenClosed(w.at(0, 0, 0), w.at(20, 0, 20)).spliterator().estimateSize();
        int inside = 0;
        // Scans the 21 by 21 layer at height 0, which is 441 positions. Every non-air block there
        // must lie inside the new glue's box, and exactly the two placed blocks are found.
        for (BlockPos p : BlockPos.betweenClosed(w.at(0, 0, 0), w.at(20, 0, 20))) {
            if (!w.level.getBlockState(p).isAir()) {
                assertTrue(glues.get(0).getBoundingBox().contains(Vec3.atCenterOf(p)), "glue around " + p);
                inside++;
            }
        }
        assertEquals(2, inside);
        assertTrue(covered > 0);
    }

    @Test
    void putsDownTurnedByHerFacingWithTheContents() {
        TestWorld w = new TestWorld(true);
        BlockPos chest = w.place(3, 0, 1, Blocks.CHEST.defaultBlockState());
        ((Container) w.level.getBlockEntity(chest)).setItem(0, new ItemStack(Items.APPLE, 5));
        lift(w, chest);
        // she sits and looks at her owner, due east of her: facing east turns north-facing blocks a quarter clockwise
        w.maid.setOrderedToSit(true);
        // The owner stands six blocks east of her, and 50 ticks let the seated maid turn to face
        // the owner.
        w.player.teleportTo(w.maid.getX() + 6, 64, w.maid.getZ());
        w.tick(50);
        // The floor is one block south of the block under her, so the chest lands beside her at
        // floor.above() with its five apples kept.
        BlockPos floor = w.maid.blockPosition().below().relative(Direction.SOUTH);
        putDown(w, floor);
        BlockState placed = w.level.getBlockState(floor.above());
        assertEquals(Blocks.CHEST, placed.getBlock());
        assertEquals(Direction.EAST, placed.getValue(BlockStateProperties.HORIZONTAL_FACING));
        assertEquals(5, ((Container) w.level.getBlockEntity(floor.above())).getItem(0).getCount());
        assertFalse(CarryHelper.isCarrying(w.maid));
        assertFalse(CommandBatonItem.hasBinding(w.baton));
        assertTrue(w.level.playedSounds.contains("minecraft:block.wood.place"));
        assertEquals("command_place", w.messages().get(w.messages().size() - 1));
    }

    @Test
    void theLoadFollowsHerHead() {
        TestWorld w = new TestWorld(true);
        lift(w, w.place(3, 0, 1, Blocks.STONE.defaultBlockState()));
        w.maid.setOrderedToSit(true);
        w.tick(1);
        Vector3d before = new Vector3d(carried(w).logicalPose().position());
        w.maid.teleportTo(w.maid.getX() + 5, 64, w.maid.getZ());
        w.tick(1);
        Vector3d moved = carried(w).logicalPose().position();
        // One tick after a 5-block jump, the load has moved at most one block, with 1e-9 of slack
        // for rounding.
        assertTrue(moved.distance(before) <= 1.0 + 1e-9, "smoothed: at most a block a tick");
        w.tick(30);
        // The target is 1.65 − 0.3 + 0.5 = 1.85 above her feet, for example y 65.85 for feet at y
        // 64. After 30 more ticks the eased load must be within 0.001 of it.
        Vector3d head = new Vector3d(w.maid.getX(), w.maid.getY() + 1.65 - 0.3 + 0.5, w.maid.getZ());
        assertTrue(carried(w).logicalPose().position().distance(head) < 1e-3, "over her head, lower while sitting");
        w.maid.teleportTo(w.maid.getX() + 100, 64, w.maid.getZ());
        w.tick(1);
        // A 100-block jump is past the 64-block limit, so after one tick the load's x equals hers
        // exactly instead of easing toward it.
        assertEquals(w.maid.getX(), carried(w).logicalPose().position().x, 1e-9, "snaps beyond 64 blocks");
    }

    @Test
    void deathPutsTheLoadDownWhereItIs() {
        TestWorld w = new TestWorld(true);
        lift(w, w.place(3, 0, 1, Blocks.OAK_PLANKS.defaultBlockState()));
        w.maid.setOrderedToSit(true);
        w.tick(20);
        // Computed before death with the same head-point formula, so it names the block cell the
        // load occupies when she dies.
        BlockPos overHead = BlockPos.containing(w.maid.getX(), w.maid.getY() + 1.65 - 0.3 + 0.5, w.maid.getZ());
        ServerSubLevel sub = carried(w);
        w.maid.die();
        // No tick runs after die(): the sub-level is removed and its block placed at once. CARRIED
        // stays attached but is empty.
        assertTrue(sub.isRemoved());
        assertEquals(Blocks.OAK_PLANKS, w.level.getBlockState(overHead).getBlock());
        assertNotNull(w.maid.getData(InitCarryonTaskData.CARRIED));
        assertTrue(w.maid.getData(InitCarryonTaskData.CARRIED).isEmpty());
    }
}
