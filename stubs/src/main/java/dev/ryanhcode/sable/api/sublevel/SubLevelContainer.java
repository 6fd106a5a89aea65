// Stand-in for Sable's dev.ryanhcode.sable.api.sublevel.SubLevelContainer (no physics simulation).
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.SubLevel;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import javax.annotation.Nullable;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** The sub-levels of one level, by id. */
public abstract class SubLevelContainer {
    private static final Map<ServerLevel, ServerSubLevelContainer> CONTAINERS = Collections.synchronizedMap(new WeakHashMap<>());

    /** The level's container (one per server level, made on first use); null for a non-server level. */
    @Nullable
    public static ServerSubLevelContainer getContainer(Level level) {
        if (!(level instanceof ServerLevel serverLevel)) return null;
        return CONTAINERS.computeIfAbsent(serverLevel, ServerSubLevelContainer::new);
    }

    /** The live sub-level with that id; null when unknown or removed. */
    @Nullable
    public abstract SubLevel getSubLevel(UUID id);
}
