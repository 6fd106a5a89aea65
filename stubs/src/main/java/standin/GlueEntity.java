// Stand-in for Create's super glue entity (type id create:super_glue): its box is the glued region.
package standin;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class GlueEntity extends Entity {
    public static final EntityType<GlueEntity> TYPE = EntityType.register("create:super_glue", GlueEntity::new, 1F, 1F);
    private AABB box = new AABB(0, 0, 0, 0, 0, 0);

    public GlueEntity(EntityType<? extends GlueEntity> type, Level level) {
        super(type, level);
    }

    /** Glue covering every block from {@code a} to {@code b} inclusive. */
    public static GlueEntity between(Level level, BlockPos a, BlockPos b) {
        GlueEntity glue = new GlueEntity(TYPE, level);
        BlockPos min = BlockPos.min(a, b);
        BlockPos max = BlockPos.max(a, b);
        glue.box = new AABB(min.getX(), min.getY(), min.getZ(), max.getX() + 1, max.getY() + 1, max.getZ() + 1);
        glue.setPos(glue.box.getCenter().x, glue.box.minY, glue.box.getCenter().z);
        return glue;
    }

    @Override
    public AABB getBoundingBox() {
        return box;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.put("From", vec(box.minX, box.minY, box.minZ));
        tag.put("To", vec(box.maxX, box.maxY, box.maxZ));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        ListTag from = tag.getList("From", Tag.TAG_DOUBLE);
        ListTag to = tag.getList("To", Tag.TAG_DOUBLE);
        box = new AABB(from.getDouble(0), from.getDouble(1), from.getDouble(2), to.getDouble(0), to.getDouble(1), to.getDouble(2));
    }

    private static ListTag vec(double x, double y, double z) {
        ListTag list = new ListTag();
        list.add(DoubleTag.valueOf(x));
        list.add(DoubleTag.valueOf(y));
        list.add(DoubleTag.valueOf(z));
        return list;
    }
}
