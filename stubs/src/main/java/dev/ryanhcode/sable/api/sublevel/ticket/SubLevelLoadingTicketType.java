// Stand-in for Sable's dev.ryanhcode.sable.api.sublevel.ticket.SubLevelLoadingTicketType (no physics simulation).
package dev.ryanhcode.sable.api.sublevel.ticket;

import com.mojang.serialization.Codec;
import net.minecraft.resources.ResourceLocation;

/** A kind of force-load ticket that keeps a sub-level loaded; T is the ticket's value. */
public record SubLevelLoadingTicketType<T>(ResourceLocation name, Codec<T> codec) {
    public static <T> SubLevelLoadingTicketType<T> create(ResourceLocation name, Codec<T> codec) {
        return new SubLevelLoadingTicketType<>(name, codec);
    }
}
