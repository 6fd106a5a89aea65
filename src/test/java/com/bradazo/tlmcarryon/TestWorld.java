package com.bradazo.tlmcarryon;

import com.bradazo.tlmcarryon.init.InitItems;
import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import standin.Host;

/** A fresh patch of stone floor in the one stand-in world: an owner holding the baton and a maid in the carry task. */
public final class TestWorld {
    /**
     * Counts the areas made. Each one sits 1000 blocks further along x, so tests sharing the
     * overworld do not meet each other's blocks or mobs.
     */
    private static int areas;
    public final Host host = Host.get();
    public final ServerLevel level = host.overworld();
    /**
     * The pre-increment puts the first area at x 1000. Field initializers run before the
     * constructor, so the owner's name uses this same count.
     */
    public final BlockPos origin = new BlockPos(1000 * ++areas, 64, 0);
    public final Player player;
    public final EntityMaid maid;
    public final ItemStack baton = new ItemStack(InitItems.COMMAND_BATON.get());

    /** Bound: the baton is bound to the maid. */
    public TestWorld(boolean bound) {
        // A 33 by 33 stone floor at y 63, from -8 to 24 on both axes.
        for (BlockPos p : BlockPos.betweenClosed(at(-8, -1, -8), at(24, -1, 24))) {
            level.setBlockAndUpdate(p, Blocks.STONE.defaultBlockState());
        }
        // The owner stands at the area's centre block and the maid one block away diagonally.
        player = host.spawnPlayer("Owner" + areas, origin.getX() + 0.5, 64, origin.getZ() + 0.5);
        maid = host.spawnMaid(player, origin.getX() + 1.5, 64, origin.getZ() + 1.5);
        maid.setTask(carryTask());
        host.give(player, baton);
        if (bound) {
            // Interacting with the maid while holding the baton binds it to her; the resulting
            // message is cleared below.
            host.interact(player, maid);
        }
        player.actionBar.clear();
    }

    public static IMaidTask carryTask() {
        // Fails at once if the extension did not register the carry task.
        return TaskManager.findTask(ResourceLocation.parse("touhoulittlemaidcarryon:carry")).orElseThrow();
    }

    /** A position relative to the area; y 0 stands on the floor. */
    public BlockPos at(int x, int y, int z) {
        return origin.offset(x, y, z);
    }

    public BlockPos place(int x, int y, int z, BlockState state) {
        BlockPos pos = at(x, y, z);
        level.setBlockAndUpdate(pos, state);
        return pos;
    }

    /** Keys of the action-bar messages the player got, with the baton prefix cut off. */
    public List<String> messages() {
        return player.actionBar.stream().map(TestWorld::key).toList();
    }

    public static String key(Component c) {
        // Every action-bar message must be translatable; any other kind throws ClassCastException
        // here.
        return ((TranslatableContents) c.getContents()).getKey().replace("message.touhoulittlemaidcarryon.baton.", "");
    }

    public void tick(int ticks) {
        host.tick(ticks);
    }
}
