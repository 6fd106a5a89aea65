/*
 * Declares the server config spec. It holds switches for carrying blocks and entities, and numeric
 * limits for command distance, glue-group size, glue search radius and multiblock scan size. It
 * also picks which block ends up above the maid. Every value is defined in order on one shared
 * builder, and SPEC is built from it last.
 */
package com.bradazo.tlmcarryon;

import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.TranslatableEnum;

public class Config {
    /**
     * Static fields initialise in declaration order, so every define call runs on this builder
     * before SPEC calls build(); moving SPEC above them would leave those entries out of the spec.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue ALLOW_CARRY_BLOCKS = BUILDER
            .comment("是否允许女仆举起方块")
            .define("allowCarryBlocks", true);

    public static final ModConfigSpec.BooleanValue ALLOW_CARRY_ENTITIES = BUILDER
            .comment("是否允许女仆举起生物")
            .define("allowCarryEntities", true);

    public static final ModConfigSpec.DoubleValue COMMAND_MAX_DISTANCE = BUILDER
            .comment("指挥棒下达指令时，女仆与目标之间的最大距离（格）")
            .defineInRange("commandMaxDistance", 32.0, 4.0, 256.0);

    public static final ModConfigSpec.IntValue GLUE_GROUP_MAX_BLOCKS = BUILDER
            .comment("单次举起胶水组（机械动力强力胶 / 航空学蜂蜜胶）的方块数上限。数值越大可举起的胶水结构越大，但性能开销越高。")
            .defineInRange("glueGroupMaxBlocks", 512, 64, 8192);

    public static final ModConfigSpec.IntValue GLUE_QUERY_RADIUS = BUILDER
            .comment("点击方块周围用于搜索胶水实体的半径（格）。胶水组无法超出此半径，举起超大型胶水结构时可调大。")
            .defineInRange("glueQueryRadius", 24, 8, 128);

    public static final ModConfigSpec.IntValue MULTIBLOCK_CLUSTER_LIMIT = BUILDER
            .comment("自动探测模组多方块时，同方块连通域的最大扫描格数（门/床/大箱子部件使用各自的固定规则）")
            .defineInRange("multiblockClusterLimit", 128, 16, 1024);

    /**
     * Each constant's display name comes from the key prefix plus its name, e.g.
     * "touhoulittlemaidcarryon.configuration.anchorMode.COLUMN_LOWEST", so renaming a constant
     * changes both its translation key and the value written in the config.
     */
    public enum AnchorMode implements TranslatableEnum {
        CLICK_POINT,
        LOWEST_NEAR,
        COLUMN_LOWEST,
        CENTER_LOWEST,
        ASSEMBLY_ORIGIN;

        @Override
        public Component getTranslatedName() {
            return Component.translatable("touhoulittlemaidcarryon.configuration.anchorMode." + this.name());
        }
    }

    public static final ModConfigSpec.EnumValue<AnchorMode> ANCHOR_MODE = BUILDER
            .comment("举起后哪个方块悬在女仆头顶正上方")
            .defineEnum("anchorMode", AnchorMode.COLUMN_LOWEST);

    /**
     * Package-private; the mod constructor registers it as the SERVER config.
     */
    static final ModConfigSpec SPEC = BUILDER.build();
}
