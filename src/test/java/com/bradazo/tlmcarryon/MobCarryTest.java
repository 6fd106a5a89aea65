/*
 * Drives the whole carry loop through the owner's bound baton. A click on a mob, maid or block
 * shows a key on the action bar and sets a command. The maid then walks and lifts over ticks, and
 * the binding is cleared. Further tests cover taking back and setting down a carried mob,
 * releasing a Sable physics sub-level, following the owner, staying put, turning her into an item
 * and back, and refusals. Each test builds its own TestWorld, or two, at a fresh origin. The
 * sub-level test is skipped in the run without Sable.
 */
package com.bradazo.tlmcarryon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.bradazo.tlmcarryon.compat.SableCompat;
import com.bradazo.tlmcarryon.entity.carry.CarryHelper;
import com.bradazo.tlmcarryon.entity.carry.SableCarryManager;
import com.bradazo.tlmcarryon.entity.data.CarriedData;
import com.bradazo.tlmcarryon.entity.data.CarryCommand;
import com.bradazo.tlmcarryon.entity.data.CarryType;
import com.bradazo.tlmcarryon.init.InitCarryonTaskData;
import com.bradazo.tlmcarryon.item.CommandBatonItem;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;

import standin.Host;

/** Lift a mob or maid, a Sable physics structure, follow, take a mob back, maid to item. */
class MobCarryTest {
    /**
     * Keys under which the two task data entries are saved inside MaidTaskDataMaps.
     */
    private static final String CARRIED_KEY = "touhoulittlemaidcarryon:carried";
    private static final String COMMAND_KEY = "touhoulittlemaidcarryon:command";

    /**
     * Ticks one at a time until done holds or max ticks pass, then checks done once more, so a
     * goal that is never reached fails with the tick count. When done is already true, no tick
     * runs.
     */
    private static void tickUntil(TestWorld w, int max, Supplier<Boolean> done) {
        for (int i = 0; i < max && !done.get(); i++) {
            w.tick(1);
        }
        assertTrue(done.get(), "not reached within " + max + " ticks");
    }

    /**
     * Missing carry data counts as NONE, so tests can compare types on maids whose data was
     * stripped.
     */
    private static CarryType carried(EntityMaid maid) {
        CarriedData d = maid.getData(InitCarryonTaskData.CARRIED);
        return d == null ? CarryType.NONE : d.type();
    }

    /** The owner points the bound baton (lift mode) at a pig 5 blocks off; she walks over and lifts it. */
    private static Mob liftPig(TestWorld w) {
        Mob pig = w.host.spawn(EntityType.PIG, w.level, w.origin.getX() + 6.5, 64, w.origin.getZ() + 1.5);
        w.host.interact(w.player, pig);
        // The list is compared whole. TestWorld clears the action bar on setup, so this must be
        // the only message.
        assertEquals(List.of("command_entity"), w.messages());
        tickUntil(w, 100, () -> pig.getVehicle() == w.maid);
        return pig;
    }

    @Test
    void liftsAMob() {
        TestWorld w = new TestWorld(true);
        Mob pig = liftPig(w);
        // The pig rides 1.65 above her, so the bound allows 2 blocks plus that height plus 0.1
        // slack.
        assertTrue(w.maid.distanceTo(pig) <= 2 + 1.65 + 0.1);
        assertEquals(CarriedData.entity(pig.getUUID()), w.maid.getData(InitCarryonTaskData.CARRIED));
        assertFalse(CommandBatonItem.hasBinding(w.baton));
        // One more tick lets the riding position update before it is checked.
        w.tick(1);
        assertEquals(w.maid.getY() + 1.65, pig.getY(), 1e-6);
        assertEquals(w.maid.getX(), pig.getX(), 1e-6);
    }

    @Test
    void liftsAnotherOwnedMaid() {
        TestWorld w = new TestWorld(true);
        // A second maid owned by the same player, put in the carry task herself.
        EntityMaid other = w.host.spawnMaid(w.player, w.origin.getX() + 6.5, 64, w.origin.getZ() + 1.5);
        other.setTask(TestWorld.carryTask());
        w.host.interact(w.player, other);
        assertEquals(List.of("command_entity"), w.messages());
        tickUntil(w, 100, () -> other.getVehicle() == w.maid);
        assertEquals(CarryType.ENTITY, carried(w.maid));
        assertFalse(CommandBatonItem.hasBinding(w.baton));

        // one in another task is carried too
        TestWorld v = new TestWorld(true);
        EntityMaid idle = v.host.spawnMaid(v.player, v.origin.getX() + 6.5, 64, v.origin.getZ() + 1.5);
        v.host.interact(v.player, idle);
        assertEquals(List.of("command_entity"), v.messages());
        tickUntil(v, 100, () -> idle.getVehicle() == v.maid);
    }

    @Test
    void carriesAFreePhysicsSubLevelAndReleasesIt() {
        // The test is skipped, not failed, when Sable is absent.
        assumeTrue(SableCompat.available(), "the no-sable run has no sub-levels");
        TestWorld w = new TestWorld(true);
        // Two planks stacked at (7, 0, 1) and (7, 1, 1) are assembled into one sub-level, with the
        // lower plank as anchor.
        BlockPos anchor = w.place(7, 0, 1, Blocks.OAK_PLANKS.defaultBlockState());
        w.place(7, 1, 1, Blocks.OAK_PLANKS.defaultBlockState());
        ServerSubLevel sub = SubLevelAssemblyHelper.assembleBlocks(w.level, anchor, List.of(anchor, anchor.above()), null);
        assertNotNull(sub);
        // The assembled blocks live in the sub-level's plot. The plot box's minimum corner is a
        // position inside it that must map back to the same sub-level.
        BoundingBox3ic box = sub.getPlot().getBoundingBox();
        BlockPos plotPos = new BlockPos(box.minX(), box.minY(), box.minZ());
        assertSame(sub, Sable.HELPER.getContaining(w.level, plotPos));

        // Clicking the plot position must give a PHYSICS command that holds the sub-level's id and
        // the anchor's world position, not the plot position.
        w.host.useOn(w.player, plotPos, Direction.UP);
        assertEquals(List.of("command_structure"), w.messages());
        CarryCommand cmd = w.maid.getData(InitCarryonTaskData.COMMAND);
        assertEquals(CarryType.PHYSICS, cmd.type());
        assertEquals(sub.getUniqueId(), cmd.entityUuid());
        assertEquals(anchor, cmd.blockPos());

        tickUntil(w, 100, () -> carried(w.maid) == CarryType.PHYSICS);
        assertEquals(sub.getUniqueId(), w.maid.getData(InitCarryonTaskData.CARRIED).subLevelId());
        assertFalse(CommandBatonItem.hasBinding(w.baton));
        // a sub-level another maid carries is not offered
        assertNull(SableCarryManager.findPhysicsSubLevelAt(w.level, plotPos));

        // Switches to place mode and rebinds the baton by clicking the maid. The action bar is
        // then cleared so the next message list starts empty. The target at y -1 is a floor block.
        CommandBatonItem.setMode(w.baton, CommandBatonItem.MODE_PLACE);
        w.host.interact(w.player, w.maid); // bind again
        w.player.actionBar.clear();
        w.host.useOn(w.player, w.at(3, -1, 4), Direction.UP);
        assertEquals(List.of("command_place"), w.messages());
        tickUntil(w, 100, () -> carried(w.maid) == CarryType.NONE);
        // After release the sub-level still exists, its physics is awake and it can be found
        // again.
        assertFalse(sub.isRemoved());
        assertTrue(SubLevelPhysicsSystem.get(w.level).getPipeline().isAwake(sub));
        assertNotNull(SableCarryManager.findPhysicsSubLevelAt(w.level, plotPos));
    }

    @Test
    void followsHerOwner() {
        TestWorld w = new TestWorld(false);
        w.player.teleportTo(w.maid.getX() + 6.5, 64, w.maid.getZ());
        w.tick(40);
        assertTrue(w.maid.distanceTo(w.player) <= 3.5, "walked to " + w.maid.distanceTo(w.player));
        // The owner jumps to 20.5 blocks east of the origin. Within 3 ticks she cannot walk that
        // gap, so the 4.5 bound can only be met by teleporting.
        w.player.teleportTo(w.origin.getX() + 20.5, 64, w.origin.getZ() + 0.5);
        w.tick(3);
        assertTrue(w.maid.distanceTo(w.player) <= 4.5, "teleported to " + w.maid.distanceTo(w.player));

        // 11 blocks off behind a wall: she walks into it, is stuck over 60 ticks and teleports
        TestWorld v = new TestWorld(false);
        // A wall two blocks high at x 4, running from z -3 to 5, lies across the straight line
        // from the maid at x 1.5 to the owner 11 blocks east.
        for (int z = -3; z <= 5; z++) {
            v.place(4, 0, z, Blocks.STONE.defaultBlockState());
            v.place(4, 1, z, Blocks.STONE.defaultBlockState());
        }
        v.player.teleportTo(v.maid.getX() + 11, 64, v.maid.getZ());
        v.tick(100);
        assertTrue(v.maid.distanceTo(v.player) <= 4.5, "stuck at " + v.maid.distanceTo(v.player));
    }

    @Test
    void staysWhenSittingInHomeModeOrWithACommand() {
        assertStays(m -> m.setOrderedToSit(true));
        assertStays(m -> m.setHomeModeEnable(true));
        // a command far the other way: she goes for it, not for her owner
        assertStays(m -> m.setAndSyncData(InitCarryonTaskData.COMMAND, CarryCommand.entity(
                Host.get().spawn(EntityType.PIG, (ServerLevel) m.level(), m.getX() - 9, 64, m.getZ()).getUUID())));
    }

    /**
     * The owner is moved 10 blocks east of the maid. Over 20 ticks the distance may grow or stay
     * the same, within 1e-6, but must not shrink.
     */
    private static void assertStays(Consumer<EntityMaid> setup) {
        TestWorld w = new TestWorld(false);
        setup.accept(w.maid);
        w.player.teleportTo(w.maid.getX() + 10, 64, w.maid.getZ());
        double before = w.maid.distanceTo(w.player);
        w.tick(20);
        assertTrue(w.maid.distanceTo(w.player) >= before - 1e-6, "moved toward the owner");
    }

    @Test
    void onlyTheOwnerTakesTheMobBack() {
        TestWorld w = new TestWorld(true);
        Mob pig = liftPig(w);
        // The name carries the origin's x so each world's player gets a different name.
        Player stranger = w.host.spawnPlayer("Stranger" + w.origin.getX(), w.player.getX(), 64, w.player.getZ() + 1);
        stranger.setShiftKeyDown(true);
        // A sneaking stranger's click must leave the pig on the maid and the carry data unchanged.
        w.host.interact(stranger, pig);
        assertSame(w.maid, pig.getVehicle());
        assertEquals(CarryType.ENTITY, carried(w.maid));

        w.player.setShiftKeyDown(true);
        w.host.interact(w.player, pig);
        assertFalse(pig.isPassenger());
        assertEquals(CarryType.NONE, carried(w.maid));
    }

    @Test
    void placeModeClickOnTheCarriedMobSetsItDown() {
        TestWorld w = new TestWorld(true);
        Mob pig = liftPig(w);
        CommandBatonItem.setMode(w.baton, CommandBatonItem.MODE_PLACE);
        // In place mode, a click on the mob she carries sets it down at once, with no walk.
        w.host.interact(w.player, pig);
        assertFalse(pig.isPassenger());
        assertEquals(CarryType.NONE, carried(w.maid));
    }

    @Test
    void anyDismountClearsTheCarry() {
        TestWorld w = new TestWorld(true);
        Mob pig = liftPig(w);
        // Dismounting straight through the vanilla call, without any mod action, must still clear
        // the carry data.
        pig.stopRiding();
        assertEquals(CarryType.NONE, carried(w.maid));
        assertFalse(CarryHelper.isCarrying(w.maid));
    }

    @Test
    void maidToItemAndBackDropsCarryData() {
        TestWorld w = new TestWorld(false);
        // The carry data names a random UUID with no entity behind it; only what is saved matters
        // here.
        w.maid.setAndSyncData(InitCarryonTaskData.CARRIED, CarriedData.entity(java.util.UUID.randomUUID()));
        w.maid.setAndSyncData(InitCarryonTaskData.COMMAND, CarryCommand.block(w.at(3, 0, 3)));
        CompoundTag raw = new CompoundTag();
        w.maid.save(raw);
        // The plain save does hold the carried key, so its absence from the item tag shows that it
        // was stripped.
        assertTrue(raw.getCompound("MaidTaskDataMaps").contains(CARRIED_KEY));

        CompoundTag item = w.host.maidToItem(w.maid);
        CompoundTag maps = item.getCompound("MaidTaskDataMaps");
        assertFalse(maps.contains(CARRIED_KEY));
        assertFalse(maps.contains(COMMAND_KEY));

        // an old snapshot that still holds both keys is stripped on the way back too
        EntityMaid back = w.host.itemToMaid(raw, w.level);
        // The older raw tag still holds both keys, so the stripping must also happen when the item
        // turns back into a maid.
        assertEquals(CarryType.NONE, carried(back));
        CarryCommand cmd = back.getData(InitCarryonTaskData.COMMAND);
        assertTrue(cmd == null || cmd.isEmpty());
    }

    @Test
    void refusesEntitiesThatCannotBeCarried() {
        TestWorld w = new TestWorld(true);
        double x = w.origin.getX() + 4.5, z = w.origin.getZ() + 0.5;
        // A player is refused. So are a pig with a rider, a pig that itself rides, a blacklisted
        // type, and any mob while the config flag is off.
        Player rider = w.host.spawnPlayer("Rider" + w.origin.getX(), x, 64, z + 3);
        assertRefused(w, rider);

        Mob ridden = w.host.spawn(EntityType.PIG, w.level, x, 64, z);
        rider.startRiding(ridden, true);
        assertRefused(w, ridden);

        Mob bottom = w.host.spawn(EntityType.PIG, w.level, x, 64, z + 2);
        Mob passenger = w.host.spawn(EntityType.PIG, w.level, x, 64, z + 2);
        passenger.startRiding(bottom, true);
        assertRefused(w, passenger);

        // Adds the cow type to the blacklist tag, so the cow spawned next is refused by its type
        // alone.
        BuiltInRegistries.ENTITY_TYPE.addToTag(CarryHelper.ENTITY_BLACKLIST, EntityType.COW);
        assertRefused(w, w.host.spawn(EntityType.COW, w.level, x, 64, z - 2));

        Mob pig = w.host.spawn(EntityType.PIG, w.level, x, 64, z - 3);
        assertTrue(CarryHelper.canCarryEntity(pig));
        Config.ALLOW_CARRY_ENTITIES.set(false);
        try {
            assertRefused(w, pig);
        } finally {
            Config.ALLOW_CARRY_ENTITIES.set(true);
        }

        EntityMaid other = w.host.spawnMaid(w.player, x, 64, z + 4);
        // An owned maid is refused when the second argument is false and accepted when it is true.
        assertFalse(CarryHelper.canCarryEntity(other, false));
        assertTrue(CarryHelper.canCarryEntity(other, true));
    }

    /**
     * Clears the action bar, then expects canCarryEntity(target, true) to be false. A baton click
     * must then give exactly not_carryable and leave no pending command.
     */
    private static void assertRefused(TestWorld w, Entity target) {
        w.player.actionBar.clear();
        assertFalse(CarryHelper.canCarryEntity(target, true));
        w.host.interact(w.player, target);
        assertEquals(List.of("not_carryable"), w.messages());
        CarryCommand cmd = w.maid.getData(InitCarryonTaskData.COMMAND);
        assertTrue(cmd == null || cmd.isEmpty());
    }
}
