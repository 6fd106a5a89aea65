// Stand-in for Sable's dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle (no physics simulation).
package dev.ryanhcode.sable.api.physics.handle;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import org.joml.Quaterniondc;
import org.joml.Vector3dc;

/** The body of one sub-level; teleporting sets its pose directly. */
public class RigidBodyHandle {
    private final ServerSubLevel subLevel;

    public RigidBodyHandle(ServerSubLevel subLevel) {
        this.subLevel = subLevel;
    }

    public boolean isValid() {
        return !subLevel.isRemoved();
    }

    public void teleport(Vector3dc position, Quaterniondc orientation) {
        if (!isValid()) return;
        subLevel.logicalPose().position().set(position);
        subLevel.logicalPose().orientation().set(orientation);
    }
}
