// Stand-in for Sable's dev.ryanhcode.sable.api.SubLevelAssemblyHelper (no physics simulation).
package dev.ryanhcode.sable.api;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Moves blocks between the world and sub-level plots. */
public final class SubLevelAssemblyHelper {
    private SubLevelAssemblyHelper() {}

    /** targetAnchor + (pos - plotAnchor) turned {@code quarter} times counter-clockwise (from above): east -> north. */
    public record AssemblyTransform(BlockPos plotAnchor, BlockPos targetAnchor, int quarter, Rotation rotation, ServerLevel level) {
        public AssemblyTransform {
            plotAnchor = plotAnchor.immutable();
            targetAnchor = targetAnchor.immutable();
            quarter = Math.floorMod(quarter, 4);
        }

        public BlockPos apply(BlockPos pos) {
            int dx = pos.getX() - plotAnchor.getX(), dz = pos.getZ() - plotAnchor.getZ();
            return targetAnchor.offset((int) turnX(dx, dz), pos.getY() - plotAnchor.getY(), (int) turnX(dz, -dx));
        }

        /** The same turn for a point, about the centre of the plot anchor block. */
        public Vec3 apply(Vec3 pos) {
            double dx = pos.x - (plotAnchor.getX() + 0.5), dz = pos.z - (plotAnchor.getZ() + 0.5);
            return new Vec3(targetAnchor.getX() + 0.5 + turnX(dx, dz), targetAnchor.getY() + pos.y - plotAnchor.getY(),
                    targetAnchor.getZ() + 0.5 + turnX(dz, -dx));
        }

        /** x of (dx, dz) after the turn; z is turnX(dz, -dx). */
        private double turnX(double dx, double dz) {
            return switch (quarter) { case 1 -> dz; case 2 -> -dx; case 3 -> -dz; default -> dx; };
        }
    }

    /** Moves the blocks into a new plot, anchor on its centre block, posed where they were; bounds unused. */
    @Nullable
    public static ServerSubLevel assembleBlocks(ServerLevel level, BlockPos anchor, Iterable<BlockPos> blocks, BoundingBox3ic bounds) {
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) return null;
        ServerSubLevel subLevel = container.allocateNewSubLevel(anchor.getY());
        BlockPos center = subLevel.getPlot().getCenterBlock();

        List<BlockPos> from = new ArrayList<>(), to = new ArrayList<>();
        BoundingBox3i box = new BoundingBox3i(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE,
                Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
        for (BlockPos pos : blocks) {
            if (level.getBlockState(pos).isAir()) continue;
            BlockPos p = center.offset(pos.getX() - anchor.getX(), pos.getY() - anchor.getY(), pos.getZ() - anchor.getZ());
            from.add(pos.immutable());
            to.add(p);
            box.set(Math.min(box.minX, p.getX()), Math.min(box.minY, p.getY()), Math.min(box.minZ, p.getZ()),
                    Math.max(box.maxX, p.getX()), Math.max(box.maxY, p.getY()), Math.max(box.maxZ, p.getZ()));
        }
        subLevel.getPlot().setBoundingBox(box);
        move(level, from, to, Rotation.NONE);

        Pose3d pose = subLevel.logicalPose();
        pose.rotationPoint().set(center.getX() + 0.5, center.getY() + 0.5, center.getZ() + 0.5);
        pose.position().set(anchor.getX() + 0.5, anchor.getY() + 0.5, anchor.getZ() + 0.5);
        pose.orientation().identity();
        return subLevel;
    }

    /** Moves plot blocks to transform.apply(pos), turned by transform.rotation(), leaving air in the plot. */
    public static void moveBlocks(ServerLevel level, AssemblyTransform transform, Iterable<BlockPos> blocks) {
        List<BlockPos> from = new ArrayList<>(), to = new ArrayList<>();
        for (BlockPos pos : blocks) {
            from.add(pos.immutable());
            to.add(transform.apply(pos));
        }
        move(level, from, to, transform.rotation());
    }

    /** The stand-in has no tracking points to move. */
    public static void moveTrackingPoints(ServerLevel level, BoundingBox3ic bounds, @Nullable ServerSubLevel subLevel,
                                          AssemblyTransform transform) {
    }

    /** Reads every block, clears the sources to air, then sets the blocks down. */
    private static void move(ServerLevel level, List<BlockPos> from, List<BlockPos> to, Rotation rotation) {
        int n = from.size();
        BlockState[] states = new BlockState[n];
        CompoundTag[] tags = new CompoundTag[n];
        for (int i = 0; i < n; i++) {
            BlockPos pos = from.get(i);
            states[i] = level.getBlockState(pos);
            BlockEntity be = level.getBlockEntity(pos);
            if (be != null) tags[i] = be.saveWithoutMetadata();
        }
        for (int i = 0; i < n; i++) {
            if (tags[i] != null) level.removeBlockEntity(from.get(i));
            level.setBlock(from.get(i), Blocks.AIR.defaultBlockState(), 3);
        }
        for (int i = 0; i < n; i++) {
            BlockPos pos = to.get(i);
            level.setBlock(pos, rotation == Rotation.NONE ? states[i] : states[i].rotate(rotation), 3);
            BlockEntity be = tags[i] == null ? null : level.getBlockEntity(pos);
            if (be != null) be.load(tags[i]);
        }
    }
}
