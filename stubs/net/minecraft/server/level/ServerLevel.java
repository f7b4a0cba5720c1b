// Stand-in for the host (Minecraft): the server's level; entity arrivals and departures are reported to a tracker.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    /** Told of each entity added (true) or removed (false): the host mirrors them to the client. */
    public BiConsumer<Entity, Boolean> tracker = (e, added) -> {};

    public ServerLevel() { super(false); }

    /** getAllEntities. */
    public Iterable<Entity> m_8583_() { return entityList(); }

    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entityList()) if (e instanceof ServerPlayer p && !p.m_213877_()) out.add(p);
        return out;
    }

    @Override protected void onEntityAdded(Entity entity) { tracker.accept(entity, true); }
    @Override protected void onEntityRemoved(Entity entity) { tracker.accept(entity, false); }
}
