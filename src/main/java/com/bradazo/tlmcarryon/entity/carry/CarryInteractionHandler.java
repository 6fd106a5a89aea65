package com.bradazo.tlmcarryon.entity.carry;

import com.github.tartaricacid.touhoulittlemaid.api.event.MaidAndItemTransformEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.bradazo.tlmcarryon.TouhouLittleMaidCarryon;
import com.bradazo.tlmcarryon.entity.data.CarriedData;
import com.bradazo.tlmcarryon.init.InitCarryonTaskData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityMountEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Event handler. Responsibilities:
 *
 * <ul>
 * <li>Shift+right-click a carried passenger to eject it (owner only).</li>
 * <li>Drop the carried entity if the maid dies.</li>
 * <li>If {@link EntityMountEvent} reports the carried entity dismounting,
 *     clear {@link CarriedData}.</li>
 * <li>When a maid is converted to/from an item, strip the carry task
 *     data from the snapshot.</li>
 * </ul>
 */
public class CarryInteractionHandler {

    /**
     * NBT key under which the maid's task-data snapshot is stored.
     */
    private static final String TASK_DATA_MAPS_TAG = "MaidTaskDataMaps";

    @SubscribeEvent
    public void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getEntity();
        // Only the server changes riding state and synced task data, so the client copy of this
        // event stops here.
        if (player.level().isClientSide) return;
        Entity target = event.getTarget();
        if (target == null) return;

        // Only a sneaking click on an entity that is riding something goes further; plain clicks
        // fall through to normal interaction.
        if (!player.isShiftKeyDown() || !target.isPassenger()) return;
        if (!(target.getVehicle() instanceof EntityMaid maid)) return;
        if (!CarryHelper.isCarryingEntity(maid)) return;
        // Other passengers of the maid are left alone; only the entity she is recorded as carrying
        // can be ejected.
        if (target != CarryHelper.getCarriedEntity(maid)) return;
        if (!maid.isOwnedBy(player)) return;

        // Cancel so the click does not also reach the target's own interaction.
        event.setCanceled(true);
        target.stopRiding();
        // Reset fall distance so the released entity takes no fall damage from the height it was
        // carried at.
        target.resetFallDistance();
        // Clear the carry record so the maid no longer treats the target as carried.
        maid.setAndSyncData(InitCarryonTaskData.CARRIED, CarriedData.EMPTY);
    }

    @SubscribeEvent
    public void onMaidDeath(LivingDeathEvent event) {
        // Server side only; the payload is handed to dropCarried so it is not lost with the maid.
        if (event.getEntity() instanceof EntityMaid maid && !maid.level().isClientSide) {
            CarryHelper.dropCarried(maid);
        }
    }

    @SubscribeEvent
    public void onMount(EntityMountEvent event) {
        // Mounting is ignored; only a dismount can end a carry.
        if (event.isMounting()) return;
        if (event.getEntity().level().isClientSide) return;

        if (!(event.getEntityBeingMounted() instanceof EntityMaid maid)) return;
        if (!CarryHelper.isCarryingEntity(maid)) return;

        Entity dismounting = event.getEntityMounting();
        Entity carried = CarryHelper.getCarriedEntity(maid);
        // Matched by identity, so another passenger leaving keeps the carry data, and a null
        // dismounting entity never matches.
        if (dismounting != null && dismounting == carried) {
            TouhouLittleMaidCarryon.LOGGER.warn(
                    "[CarryOn] maid {} carried entity {} dismounted (EntityMountEvent) — clearing carried data",
                    maid.getUUID(), dismounting);
            maid.setAndSyncData(InitCarryonTaskData.CARRIED, CarriedData.EMPTY);
        }
    }

    // ──────── Maid-to-item conversion: strip active carry state ─────────

    @SubscribeEvent
    public void onMaidToItem(MaidAndItemTransformEvent.ToItem event) {
        // Stripped on both directions, so a maid never comes back from an item still marked as
        // carrying or commanded.
        stripCarriedTag(event.getData());
    }

    @SubscribeEvent
    public void onMaidFromItem(MaidAndItemTransformEvent.ToMaid event) {
        stripCarriedTag(event.getData());
    }

    /**
     * Remove our carry task-data keys from a maid NBT snapshot.
     * Called both when the maid enters an item and when it
     * re-materialises from one.
     */
    private static void stripCarriedTag(CompoundTag data) {
        // No snapshot, or no compound under the key, means there is nothing to strip.
        if (data == null || !data.contains(TASK_DATA_MAPS_TAG, Tag.TAG_COMPOUND)) return;
        // getCompound returns the stored child tag, so the removals below change the snapshot in
        // place.
        CompoundTag maps = data.getCompound(TASK_DATA_MAPS_TAG);
        boolean changed = false;
        // Each task-data handle is null-checked first; a null one only skips its own key.
        if (InitCarryonTaskData.CARRIED != null
                && maps.contains(InitCarryonTaskData.CARRIED.getKey().toString())) {
            maps.remove(InitCarryonTaskData.CARRIED.getKey().toString());
            changed = true;
        }
        if (InitCarryonTaskData.COMMAND != null
                && maps.contains(InitCarryonTaskData.COMMAND.getKey().toString())) {
            maps.remove(InitCarryonTaskData.COMMAND.getKey().toString());
            changed = true;
        }
        if (changed) {
            TouhouLittleMaidCarryon.LOGGER.info(
                    "[CarryOn] stripped carried data from maid item snapshot (recall/photo/film)");
        }
    }
}
