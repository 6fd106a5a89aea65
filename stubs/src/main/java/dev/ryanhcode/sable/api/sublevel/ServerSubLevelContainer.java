// Stand-in for Sable's dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer (no physics simulation).
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.api.sublevel.ticket.SubLevelLoadingTicketType;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.ServerLevelPlot;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

public class ServerSubLevelContainer extends SubLevelContainer {
    /** Plot i is centred at x = PLOT_ORIGIN_X + i * PLOT_SPACING, z = 0. */
    public static final int PLOT_ORIGIN_X = 10_000_000;
    public static final int PLOT_SPACING = 1024;

    /** A force-load ticket held on a sub-level. */
    public record Ticket(SubLevelLoadingTicketType<?> type, Object value) {}

    private final ServerLevel level;
    private final Map<UUID, ServerSubLevel> subLevels = new LinkedHashMap<>();
    private final Map<UUID, Set<Ticket>> tickets = new HashMap<>();
    private final SubLevelPhysicsSystem physicsSystem;
    private int nextPlot;

    public ServerSubLevelContainer(ServerLevel level) {
        this.level = level;
        this.physicsSystem = new SubLevelPhysicsSystem(this);
    }

    public ServerLevel getLevel() { return level; }

    public SubLevelPhysicsSystem physicsSystem() { return physicsSystem; }

    /** A new, empty sub-level with a fresh id in the next free plot, its centre block at height centerY. */
    public ServerSubLevel allocateNewSubLevel(int centerY) {
        BlockPos center = new BlockPos(PLOT_ORIGIN_X + nextPlot++ * PLOT_SPACING, centerY, 0);
        ServerSubLevel subLevel = new ServerSubLevel(level, UUID.randomUUID(), new ServerLevelPlot(center));
        subLevels.put(subLevel.getUniqueId(), subLevel);
        return subLevel;
    }

    @Override
    @Nullable
    public SubLevel getSubLevel(UUID id) {
        return subLevels.get(id);
    }

    /** Host: the live sub-levels, oldest first. */
    public List<ServerSubLevel> getAllSubLevels() {
        return new ArrayList<>(subLevels.values());
    }

    public <T> void addForceLoadTicket(ServerSubLevel subLevel, SubLevelLoadingTicketType<T> type, T value) {
        if (!subLevel.isRemoved()) {
            tickets.computeIfAbsent(subLevel.getUniqueId(), id -> new LinkedHashSet<>()).add(new Ticket(type, value));
        }
    }

    public <T> void removeForceLoadTicket(ServerSubLevel subLevel, SubLevelLoadingTicketType<T> type, T value) {
        tickets.getOrDefault(subLevel.getUniqueId(), new HashSet<>()).remove(new Ticket(type, value));
    }

    /** Marks the sub-level removed and frees its plot: blocks still in it are deleted (contents not dropped). */
    public void removeSubLevel(ServerSubLevel subLevel, SubLevelRemovalReason reason) {
        if (subLevel.isRemoved()) return;
        subLevel.markRemoved();
        subLevels.remove(subLevel.getUniqueId());
        tickets.remove(subLevel.getUniqueId());
        physicsSystem.getPipeline().forget(subLevel);
        BoundingBox3ic b = subLevel.getPlot().getBoundingBox();
        if (b.volume() > 0) {
            for (BlockPos p : BlockPos.betweenClosed(b.minX(), b.minY(), b.minZ(), b.maxX(), b.maxY(), b.maxZ())) {
                if (!level.getBlockState(p).isAir()) {
                    BlockPos pos = p.immutable();
                    level.removeBlockEntity(pos);
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                }
            }
        }
        subLevel.getPlot().clearChunks();
    }
}
