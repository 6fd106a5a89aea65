// Stand-in for Sable's dev.ryanhcode.sable.sublevel.plot.ServerLevelPlot (no physics simulation).
package dev.ryanhcode.sable.sublevel.plot;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

/** Server plot; chunks are bookkeeping only (the blocks live in the parent level). */
public class ServerLevelPlot extends LevelPlot {
    public record ChunkHolder(ChunkPos pos) {}

    private final Map<ChunkPos, ChunkHolder> chunks = new HashMap<>();

    public ServerLevelPlot(BlockPos centerBlock) {
        super(centerBlock);
    }

    /** Level chunk position -> position relative to the plot's centre chunk. */
    public ChunkPos toLocal(ChunkPos global) {
        return new ChunkPos(global.x - (getCenterBlock().getX() >> 4), global.z - (getCenterBlock().getZ() >> 4));
    }

    @Nullable
    public ChunkHolder getChunkHolder(ChunkPos local) {
        return chunks.get(local);
    }

    public ChunkHolder newEmptyChunk(ChunkPos global) {
        return chunks.computeIfAbsent(toLocal(global), local -> new ChunkHolder(global));
    }

    public void clearChunks() {
        chunks.clear();
    }
}
