// Stand-in for Sable's dev.ryanhcode.sable.api.physics.PhysicsPipeline (no physics simulation).
package dev.ryanhcode.sable.api.physics;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/** No simulation: only remembers which bodies were woken. */
public class PhysicsPipeline {
    private final Set<UUID> awake = new HashSet<>();

    public void wakeUp(ServerSubLevel subLevel) {
        if (!subLevel.isRemoved()) awake.add(subLevel.getUniqueId());
    }

    /** Bodies never move on their own here, so there is no velocity to clear. */
    public void resetVelocity(ServerSubLevel subLevel) {
    }

    /** Host: whether the body has been woken (and not removed since). */
    public boolean isAwake(ServerSubLevel subLevel) {
        return awake.contains(subLevel.getUniqueId());
    }

    public void forget(ServerSubLevel subLevel) {
        awake.remove(subLevel.getUniqueId());
    }
}
