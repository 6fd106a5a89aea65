// Stand-in for NeoForge's net.neoforged.neoforge.registries.RegisterEvent; posted by the standin launcher.
package net.neoforged.neoforge.registries;

import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
}
