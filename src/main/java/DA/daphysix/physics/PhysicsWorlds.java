/*
 * Holds one PhysicsWorld per Level, creating a world on first request and disposing it on removal.
 * Every method synchronizes on the class, so the HashMap is never accessed concurrently.
 */
package DA.daphysix.physics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.world.level.Level;

/**
 * Process-wide registry mapping each {@link Level} to its {@link PhysicsWorld}.
 */
public final class PhysicsWorlds {
    private static final Map<Level, PhysicsWorld> WORLDS = new HashMap<>();

    private PhysicsWorlds() {}

    public static synchronized PhysicsWorld find(Level level) {
        return WORLDS.get(level);
    }

    public static synchronized PhysicsWorld of(Level level) {
        // Worlds are built lazily; PhysicsWorld's constructor throws for client-side levels.
        return WORLDS.computeIfAbsent(level, PhysicsWorld::new);
    }

    public static synchronized void dispose(Level level) {
        PhysicsWorld w = WORLDS.remove(level);
        if (w != null) w.dispose();
    }

    /**
     * Returns an array copy so callers can step worlds without holding the registry lock.
     */
    public static synchronized PhysicsWorld[] snapshot() {
        return WORLDS.values().toArray(new PhysicsWorld[0]);
    }

    /** Dispose every world. */
    public static synchronized void disposeAll() {
        Iterator<Map.Entry<Level, PhysicsWorld>> it = WORLDS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Level, PhysicsWorld> e = it.next();
            // The world is disposed before its entry is removed, so an exception here leaves that
            // entry in the map.
            e.getValue().dispose();
            it.remove();
        }
    }
}
