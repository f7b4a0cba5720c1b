// Stand-in for the host (Forge): who a server message goes to.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(List::of);
    /** The players whose client tracks the entity: same level, within its type's tracking range. */
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(e -> {
        if (!(e.m_9236_() instanceof ServerLevel level)) return List.of();
        double range = e.getType().trackingRange * 16.0;
        // Only a square in x and z is tested. The game tests a circle in x and z and also caps the
        // range at the view distance.
        return level.players().stream().filter(p -> p != e && Math.abs(p.m_20185_() - e.m_20185_()) <= range
                && Math.abs(p.m_20189_() - e.m_20189_()) <= range).toList();
    });

    private final Function<T, List<ServerPlayer>> players;

    private PacketDistributor(Function<T, List<ServerPlayer>> players) { this.players = players; }

    public PacketTarget with(Supplier<T> target) { return new PacketTarget(() -> players.apply(target.get())); }

    public record PacketTarget(Supplier<List<ServerPlayer>> players) {
    }
}
