/*
 * Checks that the mod's registrations took effect once it is loaded: the baton item and its
 * creative-tab entry, a server config and a config screen, the game-bus handler that lets the
 * owner take a carried mob back, the carry task with its brain tasks and two task-data keys, and
 * the config values that decide what may be carried. Task data is tested by a save and load round
 * trip, with maid.save followed by EntityType.loadEntityRecursive. Config values are static, so
 * any test that changes one puts it back in a finally block.
 */
package com.bradazo.tlmcarryon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradazo.tlmcarryon.entity.carry.CarryHelper;
import com.bradazo.tlmcarryon.entity.data.CarriedData;
import com.bradazo.tlmcarryon.entity.data.CarryCommand;
import com.bradazo.tlmcarryon.entity.data.CarryType;
import com.bradazo.tlmcarryon.entity.task.TaskCarry;
import com.bradazo.tlmcarryon.init.InitCarryonTaskData;
import com.bradazo.tlmcarryon.init.InitItems;
import com.github.tartaricacid.touhoulittlemaid.entity.data.TaskDataRegister;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import standin.Host;

/** The mod loads, the TLM extension registers, the server config. */
class LoadingTest {
    @Test
    void modLoadsThroughTheLauncher() {
        Host host = Host.get();
        // The baton is looked up by its registry id, so this fails if the item was registered
        // under any other name.
        Item baton = BuiltInRegistries.ITEM.get(ResourceLocation.parse("touhoulittlemaidcarryon:command_baton"));
        assertNotNull(baton);
        ItemStack stack = new ItemStack(baton);
        // The stack is newly made, so a max size of 1 and UNCOMMON rarity can only come from the
        // item's registered properties.
        assertEquals(1, stack.getMaxStackSize());
        assertEquals(Rarity.UNCOMMON, stack.getRarity());
        assertTrue(host.toolsTab.getDisplayItems().stream().anyMatch(s -> s.getItem() == baton));
        // Only the first registered config is checked, and it must be of type SERVER.
        assertEquals(ModConfig.Type.SERVER, host.container.getConfigs().get(0).type());
        assertTrue(host.container.getCustomExtension(IConfigScreenFactory.class).isPresent());
        // CarryInteractionHandler listens on the game bus: the owner takes a carried mob back.
        TestWorld w = new TestWorld(true);
        // The pig spawns at the maid's own x and z, so the direct pickUpEntity call below needs no
        // walking and no baton command.
        Mob pig = host.spawn(EntityType.PIG, w.level, w.maid.getX(), 64, w.maid.getZ());
        assertTrue(CarryHelper.pickUpEntity(w.maid, pig));
        // Only a sneaking owner takes the mob back. Afterwards both the riding link and the maid's
        // carry state must be cleared.
        w.player.setShiftKeyDown(true);
        host.interact(w.player, pig);
        assertFalse(pig.isPassenger());
        assertFalse(CarryHelper.isCarrying(w.maid));
    }

    @Test
    void extensionRegistersTaskAndData() {
        // The cast fails with ClassCastException if the task registered as
        // touhoulittlemaidcarryon:carry is not a TaskCarry.
        TaskCarry task = (TaskCarry) TestWorld.carryTask();
        EntityMaid maid = new TestWorld(false).maid;
        // Exactly two brain tasks, whose pairs hold 5 and 6 as their first values, in that order.
        assertEquals(2, task.createBrainTasks(maid).size());
        assertEquals(5, task.createBrainTasks(maid).get(0).getFirst());
        assertEquals(6, task.createBrainTasks(maid).get(1).getFirst());
        // The ids under the mod's namespace must map to the same key objects held in
        // InitCarryonTaskData.
        assertEquals(InitCarryonTaskData.CARRIED, TaskDataRegister.KEYS.get(ResourceLocation.parse("touhoulittlemaidcarryon:carried")));
        assertEquals(InitCarryonTaskData.COMMAND, TaskDataRegister.KEYS.get(ResourceLocation.parse("touhoulittlemaidcarryon:command")));
        assertEquals(InitItems.COMMAND_BATON.get(), task.getIcon().getItem());

        UUID id = UUID.randomUUID();
        // A sub-level carry at (1, 2, 3) and a placeStructure command at (4, 5, 6) are set before
        // the reload. They must come back equal, and the command must keep its kind.
        maid.setAndSyncData(InitCarryonTaskData.CARRIED, CarriedData.subLevel(id, new BlockPos(1, 2, 3)));
        maid.setAndSyncData(InitCarryonTaskData.COMMAND, CarryCommand.placeStructure(new BlockPos(4, 5, 6)));
        EntityMaid loaded = reload(maid);
        assertEquals(CarriedData.subLevel(id, new BlockPos(1, 2, 3)), loaded.getData(InitCarryonTaskData.CARRIED));
        CarryCommand command = loaded.getData(InitCarryonTaskData.COMMAND);
        assertTrue(command.isPlaceStructure());
        assertEquals(new BlockPos(4, 5, 6), command.blockPos());
        assertEquals(TaskCarry.class, loaded.getTask().getClass());

        // The saved carried type is overwritten with the unknown name FLYING under
        // MaidTaskDataMaps. Loading must give CarryType.NONE rather than fail.
        CompoundTag saved = new CompoundTag();
        maid.save(saved);
        saved.getCompound("MaidTaskDataMaps").getCompound("touhoulittlemaidcarryon:carried").put("type", StringTag.valueOf("FLYING"));
        EntityMaid unknown = (EntityMaid) EntityType.loadEntityRecursive(saved, maid.level(), e -> e);
        assertEquals(CarryType.NONE, unknown.getData(InitCarryonTaskData.CARRIED).type());
    }

    /**
     * Saves the maid to a tag and loads a new maid from it in the same level. The identity
     * callback returns the entity without adding it to the level, so the copy does not join the
     * world beside the original.
     */
    private static EntityMaid reload(EntityMaid maid) {
        CompoundTag saved = new CompoundTag();
        maid.save(saved);
        return (EntityMaid) EntityType.loadEntityRecursive(saved, maid.level(), e -> e);
    }

    @Test
    void configDecidesTheJobs() {
        TestWorld w = new TestWorld(true);
        // These are the defaults the other tests rely on: a 32 block command range and
        // COLUMN_LOWEST anchoring.
        assertEquals(32.0, Config.COMMAND_MAX_DISTANCE.get());
        assertEquals(Config.AnchorMode.COLUMN_LOWEST, Config.ANCHOR_MODE.get());
        Mob pig = w.host.spawn(EntityType.PIG, w.level, w.origin.getX() + 3, 64, w.origin.getZ());
        assertTrue(CarryHelper.canCarryEntity(pig));
        // Config values are static and shared by every test, so the flag is restored in finally
        // even when the assertion fails.
        Config.ALLOW_CARRY_ENTITIES.set(false);
        try {
            assertFalse(CarryHelper.canCarryEntity(pig));
        } finally {
            Config.ALLOW_CARRY_ENTITIES.set(true);
        }
        // a block beyond commandMaxDistance is refused
        w.host.useOn(w.player, w.place(40, 0, 0, Blocks.STONE.defaultBlockState()), Direction.UP);
        // The stone is placed 40 blocks east of the origin, past the 32 block limit, so the first
        // action-bar key must be too_far.
        assertEquals("too_far", w.messages().get(0));
    }
}
