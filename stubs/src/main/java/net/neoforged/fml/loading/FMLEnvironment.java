// Stand-in for FML's net.neoforged.fml.loading.FMLEnvironment (always the client dist).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
