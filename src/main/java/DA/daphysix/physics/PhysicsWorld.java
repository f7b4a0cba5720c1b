package DA.daphysix.physics;

import DA.daphysix.Config;

import com.jme3.bullet.PhysicsSpace;
import com.jme3.bullet.joints.PhysicsJoint;
import com.jme3.math.Vector3f;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.world.level.Level;

/** Per-level physics facade: owns the Bullet space + the deferred operation queue. */
public class PhysicsWorld {
    private static volatile boolean nativeLoaded;

    /**
     * The flag is set only after a successful load, and the lock keeps two worlds from extracting
     * at once.
     */
    public static synchronized void ensureNativeLoaded() {
        if (!nativeLoaded) {
            NativeBulletLoader.load();
            nativeLoaded = true;
        }
    }

    private final Level level;
    private final PhysicsSpace space;
    private final TerrainCollisions terrain;
    /** Live bodies in this world; synchronized so {@link #bodies()} can snapshot it. */
    private final Set<RigidBody> bodies = Collections.synchronizedSet(new LinkedHashSet<>());
    private final Queue<Runnable> pendingOps = new ConcurrentLinkedQueue<>();
    private boolean disposed;

    PhysicsWorld(Level level) {
        // Only server levels run a simulation.
        if (level.f_46443_)
            throw new IllegalArgumentException("Physics simulation belongs to the server");
        ensureNativeLoaded();
        this.level = level;
        this.space = new PhysicsSpace(PhysicsSpace.BroadphaseType.DBVT);
        space.setAccuracy(1f / 60f);
        // Substeps are driven manually in step().
        space.setMaxSubSteps(0);
        space.setForceUpdateAllAabbs(false);
        this.terrain = new TerrainCollisions(level, space);
    }

    public Level level() { return level; }
    public PhysicsSpace rawSpace() { return space; }

    /** Queues a task to run at the start of the next step; ignored once disposed. */
    public void post(Runnable op) { if (!disposed) pendingOps.add(op); }

    public void addBody(RigidBody b) {
        if (disposed) throw new IllegalStateException("World is disposed");
        bodies.add(b);
        // Native insertion waits for step(). The checks skip a body removed in the meantime or
        // already present in the space.
        post(() -> {
            if (bodies.contains(b) && b.nativeObject() != null
                    && !space.contains(b.nativeObject())) {
                b.nativeObject().setUserObject(b);
                space.add(b.nativeObject());
            }
        });
    }

    /**
     * The body leaves bodies() at once. Its native object leaves the space only at the next step.
     */
    public void removeBody(RigidBody b) {
        bodies.remove(b);
        post(() -> {
            if (b.nativeObject() != null && space.contains(b.nativeObject()))
                space.remove(b.nativeObject());
        });
    }

    /** Copy of the live bodies, safe to iterate from any thread. */
    public List<RigidBody> bodies() {
        synchronized (bodies) {
            return new ArrayList<>(bodies);
        }
    }

    /** Live body count for this world. */
    public int bodyCount() { return bodies.size(); }

    /** Advance the simulation by {@code dt} seconds. */
    public void step(float dt) {
        if (disposed) return;
        Runnable op;
        while ((op = pendingOps.poll()) != null) op.run();
        // With no bodies, terrain collision is released before dt is checked, so an invalid dt
        // goes unnoticed here.
        if (bodies.isEmpty()) {
            terrain.dispose();
            return;
        }
        // Queued operations still run while physics is disabled.
        if (!Config.physicsEnabled) return;

        // Cover dt with an exact number of substeps of at most 1/60 s.
        if (!Float.isFinite(dt) || dt <= 0f) throw new IllegalArgumentException("Invalid time step");
        space.setGravity(new Vector3f(0f, -(float) (20.0 * Config.gravityMultiplier), 0f));
        List<RigidBody> snapshot = bodies();
        terrain.update(snapshot, dt);
        // Taken before the update so that the previous and current states span exactly this step.
        for (RigidBody b : snapshot) b.capturePrev();
        // For example, dt = 0.05 gives 3 substeps of 1/60 s. dt = 1/60 can come out slightly above
        // 1 in float, and the epsilon keeps it at 1 substep.
        int steps = Math.max(1, (int) Math.ceil(dt * 60f - 1e-5f));
        float substep = dt / steps;
        for (int i = 0; i < steps; ++i) space.update(substep, 0);

        // Copy native state back and notify listeners.
        for (RigidBody b : snapshot) {
            b.syncFromNative();
            if (b.onStepped != null) b.onStepped.run();
        }
        for (RigidBody b : snapshot) {
            // Rechecked on each body: removeBody shrinks the count at once. Bodies are tried in
            // insertion order, so the oldest evictable ones go first.
            if (bodyCount() <= Config.maxBodiesPerDim) break;
            if (b.despawnableWhenOverCap) {
                if (b.onEvicted != null) b.onEvicted.run(); else removeBody(b);
            }
        }
    }

    /** Release native resources. */
    public void dispose() {
        if (disposed) return;
        Runnable op;
        while ((op = pendingOps.poll()) != null) op.run();
        // Joints are not RigidBodies; remove solver constraints before their endpoints.
        for (PhysicsJoint joint : new ArrayList<>(space.getJointList())) space.remove(joint);
        terrain.dispose();
        for (RigidBody b : bodies()) {
            if (b.nativeObject() != null && space.contains(b.nativeObject())) space.remove(b.nativeObject());
            b.disposeNative();
        }
        bodies.clear();
        pendingOps.clear();
        // Set before destroy(), so post() ignores anything queued afterwards.
        disposed = true;
        space.destroy();
    }
}
