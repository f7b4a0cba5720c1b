// Stand-in for the host (Minecraft): the server's level; entity arrivals and departures are reported to a tracker.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    /** Told of each entity added (true) or removed (false): the host mirrors them to the client. */
    public BiConsumer<Entity, Boolean> tracker = (e, added) -> {};
    /** Told of each block change. */
    public BiConsumer<BlockPos, BlockState> blockTracker = (pos, state) -> {};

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
    @Override protected void onBlockChanged(BlockPos pos, BlockState state) { blockTracker.accept(pos, state); }
}
