// Stand-in for Minecraft's EntityTracker.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class EntityTracker implements PositionTracker {
    private final Entity entity;
    private final boolean trackEyeHeight;

    public EntityTracker(Entity entity, boolean trackEyeHeight) {
        this.entity = entity;
        this.trackEyeHeight = trackEyeHeight;
    }

    public Entity getEntity() {
        return entity;
    }

    @Override
    public Vec3 currentPosition() {
        // Minecraft adds the entity's own eye height here, not 0.85 × height.
        return trackEyeHeight ? entity.position().add(0.0, entity.getBbHeight() * 0.85, 0.0) : entity.position();
    }
}
