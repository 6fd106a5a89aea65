/*
 * Client-only entry point that registers NeoForge's generic ConfigurationScreen as this mod's
 * config screen, so Config values can be edited from the mod list.
 */
package com.bradazo.tlmcarryon;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@Mod(value = TouhouLittleMaidCarryon.MODID, dist = Dist.CLIENT)
public class TouhouLittleMaidCarryonClient {
    public TouhouLittleMaidCarryonClient(ModContainer container) {
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }
}
