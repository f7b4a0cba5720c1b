package DA.daphysix.physics;

import com.jme3.bullet.collision.shapes.BoxCollisionShape;
import com.jme3.bullet.collision.shapes.CollisionShape;
import com.jme3.bullet.objects.PhysicsRigidBody;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

/**
 * A rigid body backed by a lazily created native Bullet body.
 *
 * <ul>
 *   <li>Where a native body exists, {@link #syncFromNative()} copies its
 *       simulated state into {@code position}/{@code velocity}/{@code rotation}.</li>
 *   <li>On a client, each received snapshot sets a target and
 *       {@link #clientTick()} eases toward it over a few ticks.</li>
 * </ul>
 */
public class RigidBody {

    /** Current world position / rotation. Rendering and gameplay read these. */
    public final Vec3f position = new Vec3f();
    public final Vec3f velocity = new Vec3f();
    public final Vec3f angularVelocity = new Vec3f();
    public final Quat rotation = Quat.identity();

    /** Position/rotation captured at the start of the latest tick, for render interpolation. */
    public final Vec3f prevPosition = new Vec3f();
    public final Quat prevRotation = Quat.identity();

    public boolean despawnableWhenOverCap = true;
    public Runnable onEvicted;
    public Runnable onStepped;

    /* client snapshot target + remaining eased ticks */
    private final Vec3f netPos = new Vec3f();
    private final Quat netRot = Quat.identity();
    private boolean hasNet;
    private int easeTicks;

    /** True once a server snapshot has been received on this client. */
    public boolean hasNetworkState() { return hasNet; }

    /** Accept a server snapshot: store the target and start easing toward it. */
    public void receiveState(Vec3f p, Vec3f v, Quat r) {
        netPos.set(p);
        velocity.set(v);
        netRot.x = r.x; netRot.y = r.y; netRot.z = r.z; netRot.w = r.w;
        netRot.normalize();
        // The first snapshot snaps straight to the target and resets the previous transform.
        // Otherwise the first ease and render interpolation would start from the origin.
        if (!hasNet) {
            position.set(p);
            setRotation(r);
            capturePrev();
            hasNet = true;
        }
        // Every snapshot restarts the window, so a late one never leaves a partial ease.
        easeTicks = 2;   // ease across 2 client ticks
    }

    /**
     * Called once per client tick: lerp toward the latest snapshot over the
     * ease window. Only captures the previous transform until a snapshot
     * has started an ease.
     */
    public void clientTick() {
        // This runs before easing, so the previous transform holds last tick's value even when no
        // ease is active.
        capturePrev();
        if (easeTicks <= 0) return;
        // The post-decrement gives t = 1/2 on the first tick and t = 1/1 on the second. The body
        // goes halfway, then lands exactly on the target.
        float t = 1f / easeTicks--;
        position.set(position.x + (netPos.x - position.x) * t,
                position.y + (netPos.y - position.y) * t,
                position.z + (netPos.z - position.z) * t);
        setRotation(Quat.interpolate(rotation, netRot, t));
    }

    /** The native body, created lazily once a shape is assigned. */
    private PhysicsRigidBody nativeBody;

    /**
     * The native body to create once a {@link #setShape shape} is assigned.
     * Override to substitute an extended body — e.g. {@link VehicleBody}
     * returns a {@link com.jme3.bullet.objects.PhysicsVehicle}.
     */
    protected PhysicsRigidBody createNative(CollisionShape shape, float mass) {
        // This is called once, from setShape, when the native body is first created.
        return new PhysicsRigidBody(shape, mass);
    }

    /**
     * These values are kept here so that setters called before a shape exists still take effect
     * when the native body is created.
     */
    private float mass = 1f;
    private float friction = 0.6f;
    private float restitution = 0.1f;
    private float linearDamping = 0.1f;
    private float angularDamping = 0.3f;
    private float ccdThreshold = 0f;
    private float ccdRadius = 0f;

    /* ---- builder: shape + config -------------------------------------- */

    /**
     * Assign the collision shape, creating the backing native body on the first
     * call and seeding it with the current state.
     */
    public RigidBody setShape(CollisionShape shape) {
        // This must run before any native object is constructed.
        PhysicsWorld.ensureNativeLoaded();
        if (nativeBody == null) {
            // Mass is read here, so setMass must come before the first setShape to reach the
            // constructor.
            nativeBody = createNative(shape, mass);
            nativeBody.setPhysicsLocation(v(position));
            nativeBody.setPhysicsRotation(q(rotation));
            nativeBody.setLinearVelocity(v(velocity));
            nativeBody.setAngularVelocity(v(angularVelocity));
        } else {
            // Later calls swap only the shape. The native body and its simulated state are kept.
            nativeBody.setCollisionShape(shape);
        }
        applyProperties();
        return this;
    }

    private void applyProperties() {
        // Before a shape is set, this does nothing. Each setter re-sends all six values, not just
        // the changed one.
        if (nativeBody == null) return;
        nativeBody.setFriction(friction);
        nativeBody.setRestitution(restitution);
        nativeBody.setLinearDamping(linearDamping);
        nativeBody.setAngularDamping(angularDamping);
        nativeBody.setCcdMotionThreshold(ccdThreshold);
        nativeBody.setCcdSweptSphereRadius(ccdRadius);
    }

    public RigidBody setMass(float m) {
        if (!Float.isFinite(m) || m < 0f) {
            throw new IllegalArgumentException("Mass must be finite and nonnegative");
        }
        this.mass = m;
        if (nativeBody != null) nativeBody.setMass(m);
        return this;
    }

    public RigidBody setFriction(float f) {
        this.friction = f;
        applyProperties();
        return this;
    }

    public RigidBody setRestitution(float r) {
        this.restitution = r;
        applyProperties();
        return this;
    }

    public RigidBody setLinearDamping(float d) {
        this.linearDamping = d;
        applyProperties();
        return this;
    }

    public RigidBody setAngularDamping(float d) {
        this.angularDamping = d;
        applyProperties();
        return this;
    }

    /** Enable continuous collision detection for fast movers. */
    public RigidBody enableCCD(float thresholdMeters, float sweptSphereRadius) {
        // With a threshold of 0, as by default, Bullet performs no continuous collision detection.
        this.ccdThreshold = thresholdMeters;
        this.ccdRadius = sweptSphereRadius;
        applyProperties();
        return this;
    }

    /* ---- state control ------------------------------------------------ */

    /** Instantly move the body and reset the interpolation start position. */
    public void teleport(float x, float y, float z) {
        position.set(x, y, z);
        // Resetting the previous position keeps render interpolation from sweeping across the
        // jump. Velocity is left as it is.
        prevPosition.set(position);
        if (nativeBody != null) {
            nativeBody.setPhysicsLocation(v(position));
            // A sleeping body would otherwise ignore the new location.
            wake();
        }
    }

    public void setRotation(Quat q) {
        rotation.x = q.x; rotation.y = q.y; rotation.z = q.z; rotation.w = q.w;
        // The normalized copy, not the argument, is what gets pushed to the native body.
        rotation.normalize();
        if (nativeBody != null) nativeBody.setPhysicsRotation(q(rotation));
    }

    /** Activate the native body so it actually simulates after a state change. */
    public void wake() {
        if (nativeBody != null) nativeBody.activate(true);
    }

    /** Central impulse at the center of mass (N·s). */
    public void applyImpulse(Vec3f impulse) {
        // This does nothing before a shape is set, or for a zero-mass body.
        if (nativeBody != null && mass > 0f) {
            wake();
            nativeBody.applyCentralImpulse(v(impulse));
        }
    }

    /** Impulse at an offset from the center of mass (for torque). */
    public void applyImpulseAt(Vec3f impulse, Vec3f worldOffset) {
        if (nativeBody != null && mass > 0f) {
            wake();
            nativeBody.applyImpulse(v(impulse), v(worldOffset));
        }
    }

    public void setLinearVelocity(Vec3f v) {
        velocity.set(v);
        // v(v) calls the static converter with the parameter, because method and variable names
        // are looked up separately.
        if (nativeBody != null) nativeBody.setLinearVelocity(v(v));
    }

    public void setAngularVelocity(Vec3f w) {
        angularVelocity.set(w);
        if (nativeBody != null) nativeBody.setAngularVelocity(v(w));
    }

    public float mass() { return mass; }

    /** The underlying native body (null until a shape is set). */
    public PhysicsRigidBody nativeObject() { return nativeBody; }

    /** Store the current transform as the interpolation start for the next tick. */
    public void capturePrev() {
        prevPosition.set(position);
        // The components are copied, so later changes to rotation don't move the interpolation
        // start.
        prevRotation.x = rotation.x; prevRotation.y = rotation.y;
        prevRotation.z = rotation.z; prevRotation.w = rotation.w;
    }

    /** Pull the state the native body just integrated back into this body. */
    public void syncFromNative() {
        if (nativeBody == null) return;
        // A null argument makes the library return a new vector each call.
        Vector3f l = nativeBody.getPhysicsLocation(null);
        Vector3f vv = nativeBody.getLinearVelocity(null);
        Vector3f av = nativeBody.getAngularVelocity(null);
        Quaternion qq = nativeBody.getPhysicsRotation(null);
        // The previous transform is not captured here. capturePrev has to run before the step for
        // interpolation to span it.
        position.set(l.x, l.y, l.z);
        velocity.set(vv.x, vv.y, vv.z);
        angularVelocity.set(av.x, av.y, av.z);
        rotation.x = qq.getX(); rotation.y = qq.getY();
        rotation.z = qq.getZ(); rotation.w = qq.getW();
    }

    /** Drop the reference to the native body. */
    public void disposeNative() {
        // The body is not removed from any physics space. The next setShape builds a fresh body
        // from the current fields.
        nativeBody = null;
    }

    /**
     * Ensure a native body exists, without changing a body whose shape was
     * already set.
     */
    public RigidBody ensureDefaultShape() {
        if (nativeBody == null) {
            PhysicsWorld.ensureNativeLoaded();
            // Half-extents of 0.5 give a 1 m cube.
            setShape(new BoxCollisionShape(0.5f, 0.5f, 0.5f));
        }
        return this;
    }

    /**
     * New objects are made on every call, so the native body never holds these fields' instances.
     */
    private static Vector3f v(Vec3f a) { return new Vector3f(a.x, a.y, a.z); }
    private static Quaternion q(Quat a) { return new Quaternion(a.x, a.y, a.z, a.w); }
}
