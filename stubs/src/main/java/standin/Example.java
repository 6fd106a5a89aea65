// The stand-in host's example session (stubs/ host only): boots the mod, then plays a short singleplayer session
// and prints the messages the player sees and what changed in the world.
package standin;

import com.github.tartaricacid.touhoulittlemaid.client.animation.gecko.magic.MagicCastingAnimationManager;
import com.github.tartaricacid.touhoulittlemaid.entity.data.TaskDataRegister;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

public final class Example {
    private static int shown;

    public static void main(String[] args) {
        Host host = Host.get();
        Item baton = BuiltInRegistries.ITEM.get(ResourceLocation.parse("touhoulittlemaidcarryon:command_baton"));
        System.out.println("== boot ==");
        System.out.println("baton registered: " + baton + " (stacks to " + baton.getDefaultMaxStackSize() + ", " + baton.getRarity() + ")");
        System.out.println("Tools & Utilities tab: " + host.toolsTab.getDisplayItems());
        System.out.println("maid tasks: " + TaskManager.getTaskIndex().keySet());
        System.out.println("task data keys: " + TaskDataRegister.KEYS.keySet());

        ServerLevel level = host.overworld();
        for (int x = -4; x <= 12; x++) {
            for (int z = -4; z <= 8; z++) {
                level.setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState());
            }
        }
        Player player = host.spawnPlayer("Reimu", 0.5, 64, 0.5);
        EntityMaid maid = host.spawnMaid(player, 1.5, 64, 1.5);
        maid.setTask(TaskManager.findTask(ResourceLocation.parse("touhoulittlemaidcarryon:carry")).orElseThrow());
        host.give(player, new ItemStack(baton));

        System.out.println("== bind the baton ==");
        host.interact(player, maid);
        say(player);
        host.tooltip(player.getMainHandItem()).forEach(line -> System.out.println("  [tooltip] " + line.getString()));

        System.out.println("== the client previews a door ==");
        BlockPos door = new BlockPos(6, 64, 6);
        level.setBlockAndUpdate(door, Blocks.OAK_DOOR.defaultBlockState().setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.LOWER));
        level.setBlockAndUpdate(door.above(), Blocks.OAK_DOOR.defaultBlockState());
        host.lookAt(door, Direction.NORTH);
        host.tick(1);
        // Minecraft's buffer source has no drawn field; it exists only in this host.
        System.out.println("outlines drawn: " + Minecraft.getInstance().renderBuffers().bufferSource().drawn.get(RenderType.lines()));
        host.lookAt(new BlockPos(0, 63, 0), Direction.UP);

        System.out.println("== lift a chest ==");
        BlockPos chestPos = new BlockPos(4, 64, 1);
        level.setBlockAndUpdate(chestPos, Blocks.CHEST.defaultBlockState());
        ((Container) level.getBlockEntity(chestPos)).setItem(0, new ItemStack(Items.APPLE, 5));
        System.out.println("before: " + chestPos + " = " + level.getBlockState(chestPos));
        host.useOn(player, chestPos, Direction.UP);
        say(player);
        host.tick(40);
        say(player);
        System.out.println("after:  " + chestPos + " = " + level.getBlockState(chestPos) + "; maid at " + maid.blockPosition()
                + ", playing " + MagicCastingAnimationManager.getAnimation(maid).getRawAnimationList());

        System.out.println("== put it down elsewhere ==");
        host.interact(player, maid);
        host.scroll(0);
        player.setShiftKeyDown(true);
        host.scroll(1.0);
        player.setShiftKeyDown(false);
        say(player);
        BlockPos target = new BlockPos(8, 63, 4);
        host.useOn(player, target, Direction.UP);
        say(player);
        host.tick(60);
        say(player);
        BlockPos placed = target.above();
        System.out.println("after:  " + placed + " = " + level.getBlockState(placed) + " holding "
                + ((Container) level.getBlockEntity(placed)).getItem(0));

        System.out.println("== lift a pig ==");
        Mob pig = host.spawn(EntityType.PIG, level, 3.5, 64, 6.5);
        host.interact(player, maid);
        player.setShiftKeyDown(true);
        host.scroll(-1.0);
        player.setShiftKeyDown(false);
        host.interact(player, pig);
        say(player);
        host.tick(40);
        say(player);
        System.out.printf("pig rides the maid: %s; pig at %.2f, %.2f, %.2f (maid at %.2f, %.2f, %.2f)%n", pig.getVehicle() == maid,
                pig.getX(), pig.getY(), pig.getZ(), maid.getX(), maid.getY(), maid.getZ());
        host.interact(player, maid);
        host.scroll(1.0);
        player.setShiftKeyDown(true);
        host.scroll(1.0);
        player.setShiftKeyDown(false);
        host.useOn(player, new BlockPos(2, 63, 5), Direction.UP);
        say(player);
        host.tick(40);
        System.out.printf("pig set down at %.2f, %.2f, %.2f (riding: %s)%n", pig.getX(), pig.getY(), pig.getZ(), pig.isPassenger());
        host.stop();
    }

    private static void say(Player player) {
        // Minecraft's Player has no actionBar list; the static counter makes each call print only
        // the messages added since the previous call.
        for (; shown < player.actionBar.size(); shown++) {
            Component message = player.actionBar.get(shown);
            System.out.println("  [action bar] " + message.getString());
        }
    }

    private Example() {
    }
}
