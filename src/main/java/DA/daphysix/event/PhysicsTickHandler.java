/*
 * Advances each server level's physics world by one fixed step at the end of every level tick and
 * sends body-state snapshots to clients on even game ticks. It also disposes of physics worlds
 * when a level unloads or the server stops. Client levels and levels without a physics world are
 * skipped.
 */
package DA.daphysix.event;

import DA.daphysix.Daphysix;
import DA.daphysix.network.BodyStatePacket;
import DA.daphysix.physics.PhysicsWorld;
import DA.daphysix.physics.PhysicsWorlds;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = Daphysix.MODID)
public final class PhysicsTickHandler {

    /**
     * The step is always 0.05 s, however long the real tick took.
     */
    private static final float FIXED_DT = 1f / 20f; // one server tick

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent e) {
        // Level ticks fire in both START and END phases; stepping only on END avoids a double step
        // per tick.
        if (e.phase != TickEvent.Phase.END) return;
        if (!(e.level instanceof ServerLevel level)) return;
        PhysicsWorld pw = PhysicsWorlds.find(level);
        // find is used here rather than of, so a world is stepped only if one already exists.
        if (pw == null) return; // no physics world for this level yet
        pw.step(FIXED_DT);
        // broadcast body state on even ticks (10 snapshots/s)
        if ((level.m_46467_() & 1L) == 0L) BodyStatePacket.broadcastLevel(level, pw);
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload e) {
        if (e.getLevel() instanceof Level level) PhysicsWorlds.dispose(level);
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent e) {
        PhysicsWorlds.disposeAll();
    }
}
