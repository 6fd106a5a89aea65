// Stand-in for Sable's dev.ryanhcode.sable.sublevel.ServerSubLevel (no physics simulation).
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.api.physics.mass.MassTracker;
import dev.ryanhcode.sable.sublevel.plot.ServerLevelPlot;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;

public class ServerSubLevel extends SubLevel {
    private final ServerLevelPlot plot;
    private final MassTracker massTracker = new MassTracker(this);
    @Nullable private CompoundTag userDataTag;

    public ServerSubLevel(ServerLevel level, UUID uniqueId, ServerLevelPlot plot) {
        super(level, uniqueId);
        this.plot = plot;
    }

    @Override
    public ServerLevel getLevel() { return (ServerLevel) super.getLevel(); }

    @Override
    public ServerLevelPlot getPlot() { return plot; }

    public MassTracker getMassTracker() { return massTracker; }

    @Nullable
    public CompoundTag getUserDataTag() { return userDataTag; }

    public void setUserDataTag(@Nullable CompoundTag tag) { this.userDataTag = tag; }
}
