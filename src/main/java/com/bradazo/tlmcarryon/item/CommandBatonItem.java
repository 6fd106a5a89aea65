/*
 * Implements the command baton, which keeps a bound maid's UUID and name and a mode number in the
 * stack's custom data, and turns right-clicks into orders for that maid. Block clicks pass through
 * useOn to handleLift or handlePlace depending on the mode. Entity clicks go through
 * interactLivingEntity, which binds, orders a lift of another maid or entity, or makes a carrying
 * maid set its passenger down. Command paths find the maid by UUID across all server levels and
 * check ownership, carry task, dimension, busy state and the configured distance. They then write
 * a CarryCommand into the maid's COMMAND task data.
 */
package com.bradazo.tlmcarryon.item;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.bradazo.tlmcarryon.Config;
import com.bradazo.tlmcarryon.TouhouLittleMaidCarryon;
import com.bradazo.tlmcarryon.compat.GlueCompat;
import com.bradazo.tlmcarryon.compat.SableCompat;
import com.bradazo.tlmcarryon.entity.carry.CarryHelper;
import com.bradazo.tlmcarryon.entity.carry.SableCarryManager;
import com.bradazo.tlmcarryon.entity.data.CarryCommand;
import com.bradazo.tlmcarryon.entity.data.StructureSelection;
import com.bradazo.tlmcarryon.entity.task.TaskCarry;
import com.bradazo.tlmcarryon.init.InitCarryonTaskData;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * 指挥棒 —— 用于把绑定的女仆派去搬方块和实体。
 *
 * <ul>
 *     <li>右键自己的搬运任务女仆 → 绑定到该女仆；</li>
 *     <li>选中模式：右键方块 / 实体 / 另一只女仆 → 命令绑定女仆搬运；</li>
 *     <li>放置模式：右键方块 → 命令绑定女仆在该处放下携带物；</li>
 *     <li>Shift+右键 → 解绑。</li>
 * </ul>
 */
public class CommandBatonItem extends Item {
    /**
     * Custom-data keys. The stored name is read only by the tooltip; every lookup goes through the
     * UUID.
     */
    private static final String TAG_BOUND_MAID = "BoundMaid";
    private static final String TAG_BOUND_MAID_NAME = "BoundMaidName";
    // 0 = 选中（搬运）；1 = 放置（放下）。
    private static final String TAG_MODE = "Mode";

    public static final int MODE_LIFT = 0;
    public static final int MODE_PLACE = 1;
    /**
     * The number of modes. getMode and setMode wrap any value into 0 or 1 with floorMod, so a
     * stored 3 reads as 1 and -1 also reads as 1.
     */
    private static final int MODE_COUNT = 2;

    public CommandBatonItem(Properties properties) {
        super(properties);
    }

    /** 读取当前模式；超出可用模式范围的值会被取模收敛。 */
    public static int getMode(ItemStack stack) {
        // copyTag returns a separate copy, so reading never changes the stack. A missing Mode key
        // reads as 0, which is lift mode.
        CompoundTag cd = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return Math.floorMod(cd.getInt(TAG_MODE), MODE_COUNT);
    }

    /** 直接设置模式（值会被取模收敛到合法范围）。 */
    public static void setMode(ItemStack stack, int mode) {
        CompoundTag cd = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        cd.putInt(TAG_MODE, Math.floorMod(mode, MODE_COUNT));
        // The edited copy takes effect only when it is written back to the stack with set.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(cd));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        Level level = context.getLevel();
        if (player == null) return InteractionResult.PASS;
        // The client side only reports SUCCESS. All lookups and commands run on the server, which
        // returns CONSUME only when a command was issued.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        ItemStack stack = context.getItemInHand();
        BlockPos pos = context.getClickedPos();

        // handlePlace also receives the clicked face, because its target may be the block next to
        // that face.
        boolean handled = getMode(stack) == MODE_PLACE
                ? handlePlace(stack, player, level, pos, context.getClickedFace())
                : handleLift(stack, player, level, pos);
        return handled ? InteractionResult.CONSUME : InteractionResult.PASS;
    }

    /** 选中模式：命令绑定女仆搬运被点击的物理装配体、胶水组、方块组或单个方块。 */
    private boolean handleLift(ItemStack stack, Player player, Level level, BlockPos pos) {
        // When getBoundMaid returns null it has already sent the player the reason.
        EntityMaid maid = getBoundMaid(level, player, stack);
        if (maid == null) return false;
        // 女仆与玩家不在同一维度时直接返回。
        if (!checkDimension(maid, player)) return false;
        // A maid that is already carrying something cannot take a new lift order.
        if (CarryHelper.isCarrying(maid)) { message(player, "busy", maid.getDisplayName()); return false; }

        // ── Sable 物理装配体优先 ─────────────────────────────────────────────
        if (level instanceof ServerLevel serverLevel && SableCompat.available()) {
            SableCarryManager.PhysicsPickTarget physTarget =
                    SableCarryManager.findPhysicsSubLevelAt(serverLevel, pos);
            if (physTarget != null) {
                if (maid.distanceToSqr(Vec3.atCenterOf(physTarget.worldAnchor())) > maxDistSqr()) {
                    message(player, "too_far"); return false;
                }
                // The hover plot is derived from the sublevel id and the clicked plot, then stored
                // in the command together with the anchor.
                BlockPos hoverPlot = SableCarryManager.hoverPlotFor(
                        serverLevel, physTarget.subLevelId(), physTarget.plotClick());
                maid.setAndSyncData(InitCarryonTaskData.COMMAND,
                        CarryCommand.physics(physTarget.subLevelId(), physTarget.worldAnchor(), hoverPlot));
                message(player, "command_structure", maid.getDisplayName());
                player.swing(InteractionHand.MAIN_HAND);
                return true;
            }
        }

        // ── 方块层级 ─────────────────────────────────────────────────────────
        if (maid.distanceToSqr(Vec3.atCenterOf(pos)) > maxDistSqr()) {
            message(player, "too_far"); return false;
        }

        // ── 胶水组（最高优先级）─────────────────────────────────────────────
        List<BlockPos> gluePicks = GlueCompat.collectGlueGroup(level, pos);
        // A glue group of size one is just the clicked block, so it falls through to group
        // detection. A larger group is sent as one block command at the clicked position.
        if (gluePicks.size() > 1) {
            // 整个胶水组作为整体目标
            maid.setAndSyncData(InitCarryonTaskData.COMMAND, CarryCommand.block(pos));
            message(player, "command_structure", maid.getDisplayName());
            player.swing(InteractionHand.MAIN_HAND);
            return true;
        }

        // ── 方块组 ──────────────────────────────────────────────────────────
        List<BlockPos> picks = CarryHelper.detectBlockGroup(level, pos);
        // A one-block group becomes a plain block command; a larger group becomes a structure
        // selection.
        if (picks.size() == 1) {
            maid.setAndSyncData(InitCarryonTaskData.COMMAND, CarryCommand.block(pos));
            message(player, "command_block", maid.getDisplayName());
        } else {
            // 多方块结构：取前两个位置作为包围盒角点。
            StructureSelection selection = new StructureSelection(picks.get(0), picks.get(1), pos);
            maid.setAndSyncData(InitCarryonTaskData.COMMAND, CarryCommand.pickStructure(selection));
            message(player, "command_structure", maid.getDisplayName());
        }
        player.swing(InteractionHand.MAIN_HAND);
        return true;
    }

    /**
     * 放置模式：命令女仆在目标位置放下携带的方块 / 物理装配体。
     *
     * <p>解析策略：
     * <ul>
     *     <li>点击面相邻位如果可替换（草/空气等）→ 落在 relative(face)；</li>
     *     <li>否则落在被点击的位置。</li>
     * </ul>
     */
    private boolean handlePlace(ItemStack stack, Player player, Level level, BlockPos pos, Direction face) {
        EntityMaid maid = getBoundMaid(level, player, stack);
        if (maid == null) return false;
        if (!checkDimension(maid, player)) return false;
        // Placing needs the maid to be carrying something; the debug line records the carry data
        // and passengers when she is not.
        if (!CarryHelper.isCarrying(maid)) {
            // 诊断：记录携带数据与乘客状态。
            TouhouLittleMaidCarryon.LOGGER.debug("[CarryOn] handlePlace: maid {} reports not carrying — data={}, firstPassenger={}, passengers={}",
                    maid.getUUID(), maid.getData(InitCarryonTaskData.CARRIED), maid.getFirstPassenger(), maid.getPassengers());
            message(player, "not_carrying", maid.getDisplayName());
            return false;
        }
        // Range is checked against the resolved target, which can be the neighbour of the clicked
        // block.
        BlockPos target = resolvePlaceTarget(level, pos, face);
        if (maid.distanceToSqr(Vec3.atCenterOf(target)) > maxDistSqr()) {
            message(player, "too_far");
            return false;
        }
        // The same placeStructure command is sent whatever the maid is carrying.
        maid.setAndSyncData(InitCarryonTaskData.COMMAND, CarryCommand.placeStructure(target));
        message(player, "command_place", maid.getDisplayName());
        player.swing(InteractionHand.MAIN_HAND);
        return true;
    }

    /**
     * Prefers the block next to the clicked face, then the clicked block, and otherwise the
     * clicked block. Clicking the top of stone with air above gives the position above it.
     * immutable() detaches the result from any mutable position passed in.
     */
    private static BlockPos resolvePlaceTarget(Level level, BlockPos clicked, Direction face) {
        BlockPos adjacent = clicked.relative(face);
        if (level.getBlockState(adjacent).canBeReplaced()) return adjacent.immutable();
        if (level.getBlockState(clicked).canBeReplaced()) return clicked.immutable();
        // 都不可替换：返回被点击的位置。
        return clicked.immutable();
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // Interaction logic runs only on the server; the client just reports SUCCESS.
        if (player.level().isClientSide) return InteractionResult.SUCCESS;
        Level level = player.level();

        // 女仆自身 — 绑定/重新绑定
        if (target instanceof EntityMaid mob) {
            // Shift-clicking a maid passes, leaving the click for other handling.
            if (player.isShiftKeyDown()) return InteractionResult.PASS;
            if (!mob.isOwnedBy(player)) { message(player, "not_owner"); return InteractionResult.PASS; }
            // 选中模式：右键另一只女仆（非当前绑定）→ 命令已绑定女仆搬运它。
            // 其余情况：绑定到该女仆。
            if (getMode(stack) == MODE_LIFT && isBoundToDifferentMaid(stack, mob)) {
                return commandLiftMaid(level, player, stack, mob, hand);
            }
            // 仅搬运任务的女仆才能绑定。
            if (!TaskCarry.isCarryMode(mob)) {
                message(player, "not_carry_mode");
                return InteractionResult.PASS;
            }
            // Binding overwrites any earlier UUID and name on this stack and keeps its mode.
            bind(stack, mob);
            message(player, "bound", mob.getDisplayName());
            level.playSound(null, player.blockPosition(), SoundEvents.ARMADILLO_SCUTE_DROP, SoundSource.PLAYERS, 1.0f, 1.4f);
            player.swing(hand);
            return InteractionResult.CONSUME;
        }

        // ── 放置模式：把女仆携带的实体放下 ─────────────────────────────────
        if (getMode(stack) == MODE_PLACE) {
            // 目标正被玩家的女仆作为实体携带 → 让该女仆放下它。
            if (target.isPassenger() && target.getVehicle() instanceof EntityMaid vehicle
                    && CarryHelper.isCarryingEntity(vehicle)
                    && vehicle.isOwnedBy(player)) {
                CarryHelper.placeDown(vehicle);
                player.swing(hand);
                return InteractionResult.CONSUME;
            }
            // 目标骑乘在女仆身上但未被识别为携带实体：记录调试信息。
            if (target.isPassenger() && target.getVehicle() instanceof EntityMaid vehicle) {
                TouhouLittleMaidCarryon.LOGGER.debug("[CarryOn] place-mode on ridden entity: vehicle {} not carrying-entity — data={}, firstPassenger={}",
                        vehicle.getUUID(), vehicle.getData(InitCarryonTaskData.CARRIED), vehicle.getFirstPassenger());
            }
            return InteractionResult.PASS;
        }

        // ── 选中模式：右键普通实体 → 命令已绑定女仆携带 ─────────────────────
        if (getMode(stack) != MODE_LIFT) return InteractionResult.PASS;
        // Lifting an ordinary entity requires the bound maid to be idle, in the player's dimension
        // and within range of the target.
        EntityMaid maid = getBoundMaid(level, player, stack);
        if (maid == null) return InteractionResult.PASS;
        if (!checkDimension(maid, player)) return InteractionResult.PASS;
        if (CarryHelper.isCarrying(maid)) { message(player, "busy", maid.getDisplayName()); return InteractionResult.PASS; }

        // 目标正被玩家的女仆作为实体携带 → 让该女仆放下它。
        if (target.isPassenger() && target.getVehicle() instanceof EntityMaid vehicle
                && CarryHelper.isCarryingEntity(vehicle)
                && vehicle.isOwnedBy(player)) {
            CarryHelper.placeDown(vehicle);
            player.swing(hand);
            return InteractionResult.CONSUME;
        }
        if (!CarryHelper.canCarryEntity(target, true)) { message(player, "not_carryable"); return InteractionResult.PASS; }
        // Here distance is measured entity to entity, not to a block centre.
        if (maid.distanceToSqr(target) > maxDistSqr()) { message(player, "too_far"); return InteractionResult.PASS; }
        maid.setAndSyncData(InitCarryonTaskData.COMMAND, CarryCommand.entity(target.getUUID()));
        message(player, "command_entity", maid.getDisplayName());
        player.swing(hand);
        return InteractionResult.CONSUME;
    }

    /**
     * 已绑定女仆 A，右键目标女仆 B → 命令 A 去搬 B。
     * B 必须归当前玩家所有，且需满足 {@link CarryHelper#canCarryEntity}。
     */
    private InteractionResult commandLiftMaid(Level level, Player player, ItemStack stack,
                                              EntityMaid target, InteractionHand hand) {
        // Every failure below sends a message and passes; only a successful order consumes the
        // click.
        EntityMaid boundMaid = getBoundMaid(level, player, stack);
        if (boundMaid == null) return InteractionResult.PASS;
        if (!checkDimension(boundMaid, player)) return InteractionResult.PASS;
        // 两只女仆都必须归当前玩家所有。
        if (!target.isOwnedBy(player)) {
            message(player, "not_owner");
            return InteractionResult.PASS;
        }
        if (CarryHelper.isCarrying(boundMaid)) {
            message(player, "busy", boundMaid.getDisplayName());
            return InteractionResult.PASS;
        }
        // The debug line records why the target maid was rejected: alive state, riding, vehicle
        // and type.
        if (!CarryHelper.canCarryEntity(target, true)) {
            // 诊断：记录目标女仆的存活、骑乘与类型状态。
            TouhouLittleMaidCarryon.LOGGER.debug("[CarryOn] commandLiftMaid: target maid {} not carryable — "
                            + "alive={}, passenger={}, vehicle={}, passengers={}, type={}",
                    target.getUUID(), target.isAlive(), target.isPassenger(), target.isVehicle(),
                    target.getPassengers(), target.getType());
            message(player, "not_carryable");
            return InteractionResult.PASS;
        }
        if (boundMaid.distanceToSqr(target) > maxDistSqr()) {
            message(player, "too_far");
            return InteractionResult.PASS;
        }
        // The bound maid gets the same entity command used for ordinary entities, naming the
        // target maid's UUID.
        boundMaid.setAndSyncData(InitCarryonTaskData.COMMAND, CarryCommand.entity(target.getUUID()));
        message(player, "command_entity", boundMaid.getDisplayName());
        player.swing(hand);
        return InteractionResult.CONSUME;
    }

    /**
     * Returns false when there is no binding, so an unbound baton always binds the maid that was
     * clicked.
     */
    private static boolean isBoundToDifferentMaid(ItemStack stack, EntityMaid candidate) {
        CompoundTag cd = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!cd.hasUUID(TAG_BOUND_MAID)) return false;
        return !cd.getUUID(TAG_BOUND_MAID).equals(candidate.getUUID());
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only a shift-click on a baton that has a binding is consumed; every other use passes.
        if (level.isClientSide) return InteractionResultHolder.pass(stack);
        // Shift+右键 → 解绑当前女仆
        if (player.isShiftKeyDown() && hasBinding(stack)) {
            unbind(stack);
            message(player, "unbound");
            return InteractionResultHolder.consume(stack);
        }
        return InteractionResultHolder.pass(stack);
    }

    /**
     * The name is copied at bind time, so the tooltip keeps showing it even if the maid is renamed
     * later.
     */
    private static void bind(ItemStack stack, EntityMaid maid) {
        CompoundTag cd = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        cd.putUUID(TAG_BOUND_MAID, maid.getUUID());
        cd.putString(TAG_BOUND_MAID_NAME, maid.getName().getString());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(cd));
    }

    /**
     * Only the binding keys are removed; the mode stays as it was.
     */
    private static void unbind(ItemStack stack) {
        CompoundTag cd = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        cd.remove(TAG_BOUND_MAID);
        cd.remove(TAG_BOUND_MAID_NAME);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(cd));
    }

    public static boolean hasBinding(ItemStack stack) {
        CompoundTag cd = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return cd.hasUUID(TAG_BOUND_MAID);
    }

    /**
     * 解绑玩家背包中所有指向这只女仆的指挥棒。
     */
    public static void clearBindingFor(Player player, EntityMaid maid) {
        // Checks every inventory slot and unbinds each baton whose stored UUID matches this maid.
        // Batons bound to other maids and all other items are left alone.
        UUID target = maid.getUUID();
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!(stack.getItem() instanceof CommandBatonItem)) continue;
            CompoundTag cd = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            if (!cd.hasUUID(TAG_BOUND_MAID)) continue;
            if (!target.equals(cd.getUUID(TAG_BOUND_MAID))) continue;
            unbind(stack);
        }
    }

    /**
     * 通过绑定 UUID 在整服范围内查找女仆实例。女仆可能在非当前维度活动，所以不能只在当前维度搜索。
     */
    @Nullable
    private static EntityMaid getBoundMaid(Level level, Player player, ItemStack stack) {
        // Each failure sends the player a message, except on a client level, where it returns null
        // silently.
        CompoundTag cd = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!cd.hasUUID(TAG_BOUND_MAID)) { message(player, "no_maid"); return null; }
        if (!(level instanceof ServerLevel server)) return null;
        UUID uuid = cd.getUUID(TAG_BOUND_MAID);
        EntityMaid found = null;
        // Scans server levels in turn and stops at the first living, non-removed maid with the
        // UUID. A maid found in another dimension is still returned, and callers then reject her
        // through checkDimension.
        for (ServerLevel l : server.getServer().getAllLevels()) {
            if (l.getEntity(uuid) instanceof EntityMaid m && m.isAlive() && !m.isRemoved()) { found = m; break; }
        }
        if (found == null) { message(player, "maid_gone"); return null; }
        if (!found.isOwnedBy(player)) { message(player, "not_owner"); return null; }
        // Ownership and carry task are checked again on each use, so a maid that changed task
        // since binding is refused.
        if (!TaskCarry.isCarryMode(found)) {
            message(player, "not_carry_mode");
            return null;
        }
        return found;
    }

    /**
     * 女仆与玩家不在同一维度时提示玩家并返回 false。
     */
    private static boolean checkDimension(EntityMaid maid, Player player) {
        // Levels are compared by identity; each dimension has its own level instance on the
        // server.
        if (maid.level() != player.level()) { message(player, "maid_dimension"); return false; }
        return true;
    }

    /**
     * Squared so it compares directly with distanceToSqr without a square root; a configured 16
     * gives 256.
     */
    private static double maxDistSqr() {
        double d = Config.COMMAND_MAX_DISTANCE.get();
        return d * d;
    }

    private static void message(Player player, String key, Object... args) {
        // The key is appended to the baton message prefix, so "busy" becomes
        // message.touhoulittlemaidcarryon.baton.busy. The true flag shows the message on the
        // action bar instead of in chat.
        player.displayClientMessage(Component.translatable("message.touhoulittlemaidcarryon.baton." + key, args), true);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        CompoundTag cd = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        int mode = getMode(stack);
        // The mode number, 0 or 1, picks the translation key suffix for the mode line.
        tooltip.add(Component.translatable("tooltip.touhoulittlemaidcarryon.baton.mode." + mode)
                .withStyle(ChatFormatting.AQUA));
        // The bound line shows the name stored at bind time, and does not look up the live maid.
        if (cd.hasUUID(TAG_BOUND_MAID)) {
            tooltip.add(Component.translatable("tooltip.touhoulittlemaidcarryon.baton.bound_maid",
                    cd.getString(TAG_BOUND_MAID_NAME)).withStyle(ChatFormatting.GRAY));
        } else {
            tooltip.add(Component.translatable("tooltip.touhoulittlemaidcarryon.baton.empty").withStyle(ChatFormatting.DARK_GRAY));
        }
        tooltip.add(Component.translatable("tooltip.touhoulittlemaidcarryon.baton.howto.switch_mode").withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("tooltip.touhoulittlemaidcarryon.baton.howto.unbind").withStyle(ChatFormatting.DARK_GRAY));
    }
}
