// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: ticks the entities that ride nothing, each one's
// passengers right after it, then posts LevelTickEvent.Post.
package net.minecraft.server.level;

import java.util.ArrayList;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        super.addFreshEntity(entity);
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this));
        return true;
    }

    /**
     * Sends nothing and returns count, where Minecraft returns how many players received the
     * particles.
     */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        return count;
    }

    public void tick() {
        gameTime++;
        for (Entity entity : new ArrayList<>(entities.values())) {
            if (!entity.isRemoved() && entity.level() == this && !entity.isPassenger()) {
                entity.tick();
                tickPassengers(entity);
            }
        }
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(this));
    }

    private void tickPassengers(Entity vehicle) {
        for (Entity passenger : vehicle.getPassengers()) {
            if (!passenger.isRemoved() && passenger.level() == this && passenger.getVehicle() == vehicle) {
                passenger.rideTick();
                tickPassengers(passenger);
            }
        }
    }
}
