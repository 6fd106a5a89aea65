/*
 * Tests behaviour that changes the maid's own code paths: switching task while carrying, idling
 * while seated with a load, and where a rider sits on her. Each test builds a bound TestWorld and
 * has the maid pick up a pig straight away through carriedPig. It then checks the result through
 * the riding state, the carry task data, the owner's action bar or the maid's idleStarts counter.
 */
package com.bradazo.tlmcarryon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradazo.tlmcarryon.entity.carry.CarryHelper;
import com.bradazo.tlmcarryon.entity.data.CarryCommand;
import com.bradazo.tlmcarryon.init.InitCarryonTaskData;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

/** The three mixins: task switch, sitting while carrying, riding position. */
class MixinTest {
    /**
     * Spawns the pig at the maid's x and z and picks it up directly, skipping the baton and the
     * walk.
     */
    private static Mob carriedPig(TestWorld w) {
        Mob pig = w.host.spawn(EntityType.PIG, w.level, w.maid.getX(), 64, w.maid.getZ());
        assertTrue(CarryHelper.pickUpEntity(w.maid, pig));
        return pig;
    }

    @Test
    void switchingTaskPutsTheLoadDown() {
        TestWorld w = new TestWorld(true);
        Mob pig = carriedPig(w);
        // Setting the carry task again while already carrying must not drop the load.
        w.maid.setTask(TestWorld.carryTask());
        assertTrue(pig.isPassenger(), "switching to carry again keeps the load");
        // A pending block command is set so the test can see the task switch clear it.
        w.maid.setAndSyncData(InitCarryonTaskData.COMMAND, CarryCommand.block(new BlockPos(1, 2, 3)));
        // Switching to the idle task puts the pig down and clears the command. The last action-bar
        // key must then be task_switch_place_down.
        w.maid.setTask(TaskManager.getIdleTask());
        assertFalse(pig.isPassenger());
        assertFalse(CarryHelper.isCarrying(w.maid));
        assertTrue(w.maid.getData(InitCarryonTaskData.COMMAND).isEmpty());
        assertEquals("task_switch_place_down", w.messages().get(w.messages().size() - 1));
    }

    @Test
    void sittingWithALoadLooksAtTheOwner() {
        TestWorld w = new TestWorld(true);
        w.maid.setOrderedToSit(true);
        w.tick(5);
        // idleStarts counts how often her idle behaviour starts. Five seated ticks without a load
        // must start it at least once.
        assertTrue(w.maid.idleStarts > 0, "without a load her idle behaviour starts");
        carriedPig(w);
        // After 45 ticks with a load the counter must stay frozen for the next 50 ticks, and her
        // look target must be the owner.
        w.tick(45);
        int starts = w.maid.idleStarts;
        w.tick(50);
        assertEquals(starts, w.maid.idleStarts);
        EntityTracker look = (EntityTracker) w.maid.getBrain().getMemory(MemoryModuleType.LOOK_TARGET).orElseThrow();
        assertEquals(w.player, look.getEntity());
    }

    @Test
    void carriedMobRidesOnHerHead() {
        TestWorld w = new TestWorld(true);
        w.maid.setOrderedToSit(true);
        Mob pig = carriedPig(w);
        // A pig rides a cow five blocks away as a control. Vanilla riding keeps it at the cow's y
        // plus the cow's height, so the head offset applies only to what the maid carries.
        Mob cow = w.host.spawn(EntityType.COW, w.level, w.origin.getX() + 5, 64, w.origin.getZ() + 5);
        Mob calf = w.host.spawn(EntityType.PIG, w.level, w.origin.getX() + 5, 64, w.origin.getZ() + 5);
        calf.startRiding(cow, true);
        w.tick(1);
        assertEquals(w.maid.getY() + 1.65, pig.getY(), 1e-9);
        assertEquals(w.maid.getX(), pig.getX(), 1e-9);
        assertEquals(cow.getY() + cow.getBbHeight(), calf.getY(), 1e-9);
    }
}
