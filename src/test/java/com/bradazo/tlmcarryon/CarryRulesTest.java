/*
 * Pins down the rules that block carrying relies on. These are which block states may be lifted
 * alone or inside a structure, how multi-block groups are found, and which block each anchor mode
 * picks. They also cover the result codes of structure picks, what becomes of loads whose maid or
 * sub-level goes missing, and which message the baton sends for each refusal. Tests that change
 * Config values restore them in finally blocks, so later tests start from the same settings. The
 * test blocks are registered once as static fields.
 */
package com.bradazo.tlmcarryon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradazo.tlmcarryon.entity.carry.CarryHelper;
import com.bradazo.tlmcarryon.entity.carry.SableCarryManager;
import com.bradazo.tlmcarryon.entity.data.CarriedData;
import com.bradazo.tlmcarryon.entity.data.StructureSelection;
import com.bradazo.tlmcarryon.init.InitCarryonTaskData;
import com.bradazo.tlmcarryon.item.CommandBatonItem;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.AABB;

/** The rules the block jobs rest on: what may be carried, block groups, anchors, structure results, orphans, errors. */
class CarryRulesTest {
    /**
     * A bare block entity so that PROXY has one. PROXY serves both as a refused block and as the
     * position-proxy block in orphanedAndDepartedLoads.
     */
    static class FakeBoundingBlockEntity extends BlockEntity {
        FakeBoundingBlockEntity(BlockPos pos, BlockState state) {
            super(pos, state);
        }
    }

    /**
     * Each of the property-bearing blocks has exactly one property. PART_BLOCK has a bed-part enum
     * with two values, INDEX_BLOCK an integer stage_no from 0 to 5, ENUM_BLOCK a six-value
     * direction enum, and LEVEL_BLOCK an integer named level from 0 to 5.
     */
    static final Block PROXY = Blocks.register("testmod:bounding", new Block(1F, SoundType.STONE).withBlockEntity(FakeBoundingBlockEntity::new), false);
    static final Block BLACKLISTED = Blocks.register("testmod:blacklisted", new Block(1F, SoundType.STONE), false);
    static final Block PART_BLOCK = Blocks.register("testmod:part", new Block(1F, SoundType.STONE, EnumProperty.create("part", BedPart.class)), false);
    static final Block INDEX_BLOCK = Blocks.register("testmod:index", new Block(1F, SoundType.STONE, IntegerProperty.create("stage_no", 0, 5)), false);
    static final Block ENUM_BLOCK = Blocks.register("testmod:enum", new Block(1F, SoundType.STONE, EnumProperty.create("piece_kind", Direction.class)), false);
    static final Block LEVEL_BLOCK = Blocks.register("testmod:level", new Block(1F, SoundType.STONE, IntegerProperty.create("level", 0, 5)), false);

    @Test
    void whatMayBeCarried() {
        TestWorld w = new TestWorld(true);
        // Tags BLACKLISTED so that it falls under the block blacklist.
        BuiltInRegistries.BLOCK.addToTag(CarryHelper.BLOCK_BLACKLIST, BLACKLISTED);
        BlockState door = Blocks.OAK_DOOR.defaultBlockState();
        for (BlockState refused : List.of(Blocks.BEDROCK.defaultBlockState(), Blocks.WATER.defaultBlockState(),
                Blocks.AIR.defaultBlockState(), BLACKLISTED.defaultBlockState(), PROXY.defaultBlockState())) {
            // Every refused state is placed at the same spot, replacing the one before, and must
            // fail both the single-block check and the structure check.
            BlockPos pos = w.place(3, 0, 3, refused);
            assertFalse(CarryHelper.canCarry(refused, w.level, pos), refused.toString());
            assertFalse(CarryHelper.canCarryInStructure(refused, w.level, pos), refused.toString());
        }
        BlockPos doorPos = w.place(3, 0, 3, door);
        // A lone door half, or half of a double chest, cannot be lifted on its own, though a door
        // half may be part of a structure.
        assertFalse(CarryHelper.canCarry(door, w.level, doorPos), "a door half alone");
        assertTrue(CarryHelper.canCarryInStructure(door, w.level, doorPos));
        BlockState left = Blocks.CHEST.defaultBlockState().setValue(BlockStateProperties.CHEST_TYPE, ChestType.LEFT);
        assertFalse(CarryHelper.canCarry(left, w.level, w.place(3, 0, 3, left)));
        BlockState planks = Blocks.OAK_PLANKS.defaultBlockState();
        BlockPos plankPos = w.place(3, 0, 3, planks);
        assertTrue(CarryHelper.canCarry(planks, w.level, plankPos));
        // With block carrying turned off, even planks fail both checks; finally restores the
        // shared value even when an assertion throws.
        Config.ALLOW_CARRY_BLOCKS.set(false);
        try {
            assertFalse(CarryHelper.canCarry(planks, w.level, plankPos));
            assertFalse(CarryHelper.canCarryInStructure(planks, w.level, plankPos));
        } finally {
            Config.ALLOW_CARRY_BLOCKS.set(true);
        }
    }

    /**
     * Groups come back in a fixed order. A door clicked at its upper half lists the lower half
     * first. A bed lists the clicked part first. A double chest clicked at its left half lists
     * left, then right.
     */
    @Test
    void blockGroups() {
        TestWorld w = new TestWorld(true);
        Level l = w.level;
        BlockState door = Blocks.OAK_DOOR.defaultBlockState();
        BlockPos lower = w.place(0, 0, 5, door.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.LOWER));
        BlockPos upper = w.place(0, 1, 5, door.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER));
        assertEquals(List.of(lower, upper), CarryHelper.detectBlockGroup(l, upper));

        BlockState bed = Blocks.RED_BED.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.EAST);
        BlockPos head = w.place(3, 0, 5, bed.setValue(BlockStateProperties.BED_PART, BedPart.HEAD));
        BlockPos foot = w.place(2, 0, 5, bed.setValue(BlockStateProperties.BED_PART, BedPart.FOOT));
        assertEquals(List.of(head, foot), CarryHelper.detectBlockGroup(l, head));
        assertEquals(List.of(foot, head), CarryHelper.detectBlockGroup(l, foot));

        BlockState chest = Blocks.CHEST.defaultBlockState();
        BlockPos leftHalf = w.place(6, 0, 5, chest.setValue(BlockStateProperties.CHEST_TYPE, ChestType.LEFT));
        BlockPos rightHalf = w.place(7, 0, 5, chest.setValue(BlockStateProperties.CHEST_TYPE, ChestType.RIGHT));
        assertEquals(List.of(leftHalf, rightHalf), CarryHelper.detectBlockGroup(l, leftHalf));

        // mod multi-blocks: a known part property, an integer 0..N-1 with at least 3 values, an enum with at least 3 values
        int z = 8;
        // Takes up to three possible values of the block's single property. The bed-part enum
        // yields only two, so PART_BLOCK gets a row of two blocks and the others rows of three,
        // each row two z apart starting at z 8.
        for (Block block : List.of(PART_BLOCK, INDEX_BLOCK, ENUM_BLOCK)) {
            var values = block.getProperties().get(0).getPossibleValues().stream().limit(3).toList();
            for (int x = 0; x < (block == PART_BLOCK ? 2 : 3); x++) {
                w.place(x, 0, z, with(block, values.get(x)));
            }
            // Clicking the block at x 1 must return the positions at x 0 and at the row's last x,
            // which is 1 for PART_BLOCK and 2 otherwise.
            assertEquals(List.of(w.at(0, 0, z), w.at(block == PART_BLOCK ? 1 : 2, 0, z)), CarryHelper.detectBlockGroup(l, w.at(1, 0, z)), block.toString());
            z += 2;
        }
        // A LEVEL_BLOCK row with states 0, 1 and 2 at z 14 has the shape of an index row, but the
        // middle block must still form a group of its own.
        for (int x = 0; x < 3; x++) {
            w.place(x, 0, z, with(LEVEL_BLOCK, x));
        }
        assertEquals(List.of(w.at(1, 0, z)), CarryHelper.detectBlockGroup(l, w.at(1, 0, z)), "'level' is never a part index");
        // Plain stone forms a group of just itself.
        assertEquals(List.of(w.at(1, 0, 0)), CarryHelper.detectBlockGroup(l, w.place(1, 0, 0, Blocks.STONE.defaultBlockState())));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static BlockState with(Block block, Object value) {
        var property = (net.minecraft.world.level.block.state.properties.Property) block.getProperties().get(0);
        return block.defaultBlockState().setValue(property, (Comparable) value);
    }

    /**
     * Worked with the click at (4,8,0), where the lowest y is 5. LOWEST_NEAR gives the y-5 block
     * nearest the click, (4,5,0). COLUMN_LOWEST gives the lowest block in the click's x,z column,
     * (4,5,0), or (2,5,0) for a click at (2,9,0). CENTER_LOWEST gives (2,5,0), which lies in the
     * box's centre column x 2 of the range 0 to 4.
     */
    @Test
    void anchorModes() {
        List<BlockPos> blocks = List.of(new BlockPos(0, 5, 0), new BlockPos(0, 6, 0), new BlockPos(2, 5, 0),
                new BlockPos(4, 5, 0), new BlockPos(4, 7, 0), new BlockPos(4, 8, 0));
        BlockPos click = new BlockPos(4, 8, 0);
        try {
            Config.ANCHOR_MODE.set(Config.AnchorMode.CLICK_POINT);
            assertEquals(click, CarryHelper.chooseAnchor(blocks, click));
            Config.ANCHOR_MODE.set(Config.AnchorMode.ASSEMBLY_ORIGIN);
            assertEquals(click, CarryHelper.chooseAnchor(blocks, click));
            Config.ANCHOR_MODE.set(Config.AnchorMode.LOWEST_NEAR);
            assertEquals(new BlockPos(4, 5, 0), CarryHelper.chooseAnchor(blocks, click));
            Config.ANCHOR_MODE.set(Config.AnchorMode.COLUMN_LOWEST);
            assertEquals(new BlockPos(4, 5, 0), CarryHelper.chooseAnchor(blocks, click));
            assertEquals(new BlockPos(2, 5, 0), CarryHelper.chooseAnchor(blocks, new BlockPos(2, 9, 0)));
            Config.ANCHOR_MODE.set(Config.AnchorMode.CENTER_LOWEST);
            assertEquals(new BlockPos(2, 5, 0), CarryHelper.chooseAnchor(blocks, click));
        } finally {
            // Restores COLUMN_LOWEST even when an assertion fails, so later tests see it.
            Config.ANCHOR_MODE.set(Config.AnchorMode.COLUMN_LOWEST);
        }
    }

    @Test
    void structureResults() {
        TestWorld w = new TestWorld(true);
        // Result codes by input: an all-air 2×2×2 box gives 4, a box 17 wide (|0−16|+1) or 33 tall
        // gives 3, and the 2×2×2 box holding bedrock gives 2.
        assertEquals(4, CarryHelper.pickUpStructure(w.maid, w.level, new StructureSelection(w.at(3, 0, 3), w.at(4, 1, 4), w.at(3, 0, 3))));
        assertEquals(3, CarryHelper.pickUpStructure(w.maid, w.level, new StructureSelection(w.at(0, 0, 0), w.at(16, 0, 0), w.at(0, 0, 0))));
        assertEquals(3, CarryHelper.pickUpStructure(w.maid, w.level, new StructureSelection(w.at(0, 0, 0), w.at(0, 32, 0), w.at(0, 0, 0))));
        w.place(3, 0, 3, Blocks.BEDROCK.defaultBlockState());
        assertEquals(2, CarryHelper.pickUpStructure(w.maid, w.level, new StructureSelection(w.at(3, 0, 3), w.at(4, 1, 4), w.at(3, 0, 3))));
        BlockPos upper = w.place(6, 1, 3, Blocks.OAK_DOOR.defaultBlockState().setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER));
        w.place(6, 0, 3, Blocks.OAK_DOOR.defaultBlockState().setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.LOWER));
        // A one-cell box on the upper door half gives 2. The box covering both halves gives 0, and
        // sending the same box again right after gives 1.
        assertEquals(2, CarryHelper.pickUpStructure(w.maid, w.level, new StructureSelection(upper, upper, upper)), "half a door");
        assertEquals(0, CarryHelper.pickUpStructure(w.maid, w.level, new StructureSelection(upper, upper.below(), upper)));
        assertEquals(1, CarryHelper.pickUpStructure(w.maid, w.level, new StructureSelection(upper, upper.below(), upper)));
    }

    @Test
    void blockedTargetDropsTheContents() {
        TestWorld w = new TestWorld(true);
        BlockPos chest = w.place(3, 0, 1, Blocks.CHEST.defaultBlockState());
        ((Container) w.level.getBlockEntity(chest)).setItem(4, new ItemStack(Items.DIAMOND, 3));
        BlockCarryTest.lift(w, chest);
        // Two stacked stones at (2,0,3) and (2,1,3) mean the cell above the clicked block is
        // already occupied.
        w.place(2, 0, 3, Blocks.STONE.defaultBlockState());
        w.place(2, 1, 3, Blocks.STONE.defaultBlockState());
        w.host.interact(w.player, w.maid);
        CommandBatonItem.setMode(w.baton, CommandBatonItem.MODE_PLACE);
        w.host.useOn(w.player, w.at(2, 0, 3), Direction.UP);
        w.tick(40);
        // Collects every item entity within 30 blocks of the unit box at (-8,-2,-8), sorted so
        // spawn order does not matter. The failed placement must drop the chest as an item
        // together with its three diamonds.
        List<String> drops = w.level.getEntities(null, new AABB(w.at(-8, -2, -8)).inflate(30), e -> e instanceof ItemEntity)
                .stream().map(e -> ((ItemEntity) e).getItem().toString()).sorted().toList();
        assertEquals(List.of("1 minecraft:chest", "3 minecraft:diamond"), drops);
        assertFalse(CarryHelper.isCarrying(w.maid));
    }

    /**
     * Lifts a plank at (3,0,1) and seats her so she stays put, then returns the load's sub-level.
     */
    private static ServerSubLevel liftOne(TestWorld w) {
        BlockCarryTest.lift(w, w.place(3, 0, 1, Blocks.OAK_PLANKS.defaultBlockState()));
        w.maid.setOrderedToSit(true);
        return BlockCarryTest.carried(w);
    }

    @Test
    void orphanedAndDepartedLoads() {
        // maid missing (unloaded with her chunk) for over 3 s: the load is put down where it is
        TestWorld a = new TestWorld(true);
        ServerSubLevel subA = liftOne(a);
        a.maid.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        // At 20 ticks a second the 3 s grace is 60 ticks. At 55 ticks the load is still up; at 65
        // it is down and no longer registered as carried.
        a.tick(55);
        assertFalse(subA.isRemoved());
        a.tick(10);
        assertTrue(subA.isRemoved());
        assertFalse(SableCarryManager.isSubLevelCarried(subA.getUniqueId()));

        // sub-level gone for over 5 s: the carry is cleared
        TestWorld b = new TestWorld(true);
        ServerSubLevel subB = liftOne(b);
        SubLevelContainer.getContainer(b.level).removeSubLevel(subB, SubLevelRemovalReason.REMOVED);
        // The 5 s grace is 100 ticks, so she is still carrying at 95 and cleared at 105.
        b.tick(95);
        assertTrue(CarryHelper.isCarrying(b.maid));
        b.tick(10);
        assertFalse(CarryHelper.isCarrying(b.maid));

        // maid leaving her level: the load is abandoned on the next tick
        TestWorld c = new TestWorld(true);
        ServerSubLevel subC = liftOne(c);
        c.maid.discard();
        c.tick(1);
        assertTrue(subC.isRemoved());

        // server stop clears the sessions; saved and loaded, she restores hers when she joins the level,
        // unless her sub-level holds a position-proxy block: then the load is put down where it was lifted
        TestWorld d = new TestWorld(true);
        ServerSubLevel subD = liftOne(d);
        TestWorld p = new TestWorld(true);
        ServerSubLevel subP = liftOne(p);
        // Replaces the lifted block inside p's sub-level with PROXY before the save.
        p.level.setBlockAndUpdate(subP.getPlot().getCenterBlock(), PROXY.defaultBlockState());
        // Sessions are checked by sub-level id: gone after the stop, and back once d's maid
        // rejoins the level.
        d.host.stop();
        assertFalse(SableCarryManager.isSubLevelCarried(subD.getUniqueId()));
        rejoin(d);
        assertTrue(SableCarryManager.isSubLevelCarried(subD.getUniqueId()));
        EntityMaid loadedP = rejoin(p);
        assertTrue(subP.isRemoved());
        assertFalse(CarryHelper.isCarrying(loadedP));
        // The PROXY block ends up at (3,0,1), where liftOne took the plank.
        assertEquals(PROXY, p.level.getBlockState(p.at(3, 0, 1)).getBlock());

        // both missing for over 10 s: the session is dropped
        TestWorld e = new TestWorld(true);
        // Points CARRIED at a random id that no sub-level has, so once she is unloaded neither
        // maid nor load is present.
        e.maid.setAndSyncData(InitCarryonTaskData.CARRIED, CarriedData.subLevel(UUID.randomUUID(), BlockPos.ZERO));
        SableCarryManager.ensureSession(e.maid);
        UUID ghost = e.maid.getData(InitCarryonTaskData.CARRIED).subLevelId();
        e.maid.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        // (every level's tick counts: with two levels the grace passes twice as fast)
        e.tick(95);
        assertTrue(SableCarryManager.isSubLevelCarried(ghost));
        e.tick(110);
        assertFalse(SableCarryManager.isSubLevelCarried(ghost));
    }

    private static EntityMaid rejoin(TestWorld w) {
        // Simulates a chunk reload. It saves her to NBT, unloads her, rebuilds her from the tag
        // and adds her back, so her level-join handling runs on a fresh entity.
        CompoundTag saved = new CompoundTag();
        w.maid.save(saved);
        w.maid.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        EntityMaid loaded = (EntityMaid) EntityType.loadEntityRecursive(saved, w.level, e -> e);
        w.level.addFreshEntity(loaded);
        return loaded;
    }

    /**
     * The messages match the steps one to one. An unbound click gives no_maid, and the idle task
     * gives not_carry_mode for both the interact and the click. The Nether gives maid_dimension,
     * and a foreign owner gives not_owner on both the click and the interact. A click while she
     * carries gives busy, and a click after discard gives maid_gone.
     */
    @Test
    void batonErrors() {
        TestWorld w = new TestWorld(false);
        BlockPos planks = w.place(4, 0, 4, Blocks.OAK_PLANKS.defaultBlockState());
        w.host.useOn(w.player, planks, Direction.UP);
        w.host.interact(w.player, w.maid);
        w.maid.setTask(TaskManager.getIdleTask());
        w.host.interact(w.player, w.maid);
        w.host.useOn(w.player, planks, Direction.UP);
        w.maid.setTask(TestWorld.carryTask());
        w.maid.changeDimension(w.host.server.getLevel(Level.NETHER));
        w.host.useOn(w.player, planks, Direction.UP);
        w.maid.changeDimension(w.level);
        w.maid.setOwnerUUID(UUID.randomUUID());
        w.host.useOn(w.player, planks, Direction.UP);
        w.host.interact(w.player, w.maid);
        w.maid.setOwnerUUID(w.player.getUUID());
        BlockCarryTest.lift(w, planks);
        w.host.interact(w.player, w.maid);
        w.host.useOn(w.player, w.place(5, 0, 5, Blocks.STONE.defaultBlockState()), Direction.UP);
        w.maid.discard();
        w.host.useOn(w.player, planks, Direction.UP);
        assertEquals(List.of("no_maid", "bound", "not_carry_mode", "not_carry_mode", "maid_dimension", "not_owner",
                "not_owner", "command_block", "bound", "busy", "maid_gone"), w.messages());

        // In v each command is acknowledged with command_block and refused by her a tick or more
        // later. Bedrock gives not_carryable, and a target outside a home radius of 4 around
        // (-5,0,-5) gives out_of_home. The stone at height 6 ends in timeout after 605 ticks.
        TestWorld v = new TestWorld(true);
        v.host.useOn(v.player, v.place(4, 0, 4, Blocks.BEDROCK.defaultBlockState()), Direction.UP);
        v.tick(1);
        v.maid.setHomeModeEnable(true);
        v.maid.restrictTo(v.at(-5, 0, -5), 4);
        v.host.useOn(v.player, v.place(5, 0, 5, Blocks.STONE.defaultBlockState()), Direction.UP);
        v.tick(1);
        v.maid.setHomeModeEnable(false);
        v.host.useOn(v.player, v.place(3, 6, 3, Blocks.STONE.defaultBlockState()), Direction.UP);
        v.tick(605);
        // Stripping the full key prefix lets short and full message keys compare equal.
        assertEquals(List.of("command_block", "not_carryable", "command_block", "out_of_home", "command_block", "timeout"),
                v.messages().stream().map(k -> k.replace("message.touhoulittlemaidcarryon.baton.", "")).toList());
    }
}
