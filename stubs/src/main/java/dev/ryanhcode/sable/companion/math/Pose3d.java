// Stand-in for Sable's dev.ryanhcode.sable.companion.math.Pose3d (no physics simulation).
package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniond;
import org.joml.Vector3d;

/** Places plot-local points in the world: world = orientation * (local - rotationPoint) + position. */
public class Pose3d {
    private final Vector3d position = new Vector3d();
    private final Quaterniond orientation = new Quaterniond();
    private final Vector3d rotationPoint = new Vector3d();

    public Vector3d position() { return position; }
    public Quaterniond orientation() { return orientation; }
    public Vector3d rotationPoint() { return rotationPoint; }

    /** Applies the pose to v in place and returns it. */
    public Vector3d transformPosition(Vector3d v) {
        return orientation.transform(v.sub(rotationPoint)).add(position);
    }
}
