// Stand-in for Sable's dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem (no physics simulation).
package dev.ryanhcode.sable.sublevel.system;

import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import javax.annotation.Nullable;
import net.minecraft.server.level.ServerLevel;

/** One per server level (held by its container). */
public class SubLevelPhysicsSystem {
    private final ServerSubLevelContainer container;
    private final PhysicsPipeline pipeline = new PhysicsPipeline();

    public SubLevelPhysicsSystem(ServerSubLevelContainer container) {
        this.container = container;
    }

    @Nullable
    public static SubLevelPhysicsSystem get(ServerLevel level) {
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        return container == null ? null : container.physicsSystem();
    }

    /** The sub-level's body handle, or null if it belongs to another level. */
    @Nullable
    public RigidBodyHandle getPhysicsHandle(ServerSubLevel subLevel) {
        return subLevel.getLevel() == container.getLevel() ? new RigidBodyHandle(subLevel) : null;
    }

    public PhysicsPipeline getPipeline() {
        return pipeline;
    }
}
