// Stand-in for Touhou Little Maid's com.github.tartaricacid.touhoulittlemaid.api.entity.IMaid.
package com.github.tartaricacid.touhoulittlemaid.api.entity;

import net.minecraft.world.entity.Mob;

public interface IMaid {
    Mob asEntity();
}
