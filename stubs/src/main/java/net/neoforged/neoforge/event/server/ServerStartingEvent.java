// Stand-in for NeoForge's net.neoforged.neoforge.event.server.ServerStartingEvent.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

public class ServerStartingEvent extends Event {
    /**
     * Server is dropped, unlike NeoForge.
     */
    public ServerStartingEvent(MinecraftServer server) {
    }
}
