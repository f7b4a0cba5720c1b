package DA.daphysix.physics;

import com.jme3.bullet.PhysicsSpace;
import com.jme3.bullet.collision.shapes.CollisionShape;
import com.jme3.bullet.objects.PhysicsRigidBody;
import com.jme3.bullet.objects.PhysicsVehicle;
import com.jme3.bullet.objects.VehicleWheel;
import com.jme3.math.Vector3f;

/**
 * A {@link RigidBody} whose native body is a
 * {@link com.jme3.bullet.objects.PhysicsVehicle}, exposing the
 * wheel/engine/steer/brake API.
 *
 * <p>Wheels are added with a fixed direction of {@code (0, -1, 0)} and axle
 * {@code (-1, 0, 0)}. All {@link PhysicsVehicle} wheel methods index by the
 * order wheels were added.</p>
 */
public class VehicleBody extends RigidBody {

    public VehicleBody(CollisionShape shape, float mass) {
        // Mass is set first, so setShape passes it to createNative.
        setMass(mass);
        setShape(shape);
        // Suspension tuning; the maximum suspension force scales with mass
        // but never drops below 10000.
        vehicle().setSuspensionCompression(4.4f);
        vehicle().setSuspensionDamping(2.3f);
        vehicle().setSuspensionStiffness(20f);
        // For example, mass 800 gives 16000, while mass 300 gives 6000 and is raised to 10000.
        vehicle().setMaxSuspensionForce(Math.max(10_000f, mass * 20f));
    }

    @Override
    protected PhysicsRigidBody createNative(CollisionShape shape, float mass) {
        // This override makes the cast in vehicle() hold once a shape is set.
        return new PhysicsVehicle(shape, mass);
    }

    private PhysicsVehicle vehicle() {
        return (PhysicsVehicle) nativeObject();
    }

    /**
     * Add a wheel at the chassis-local connection point {@code (cx, cy, cz)},
     * pointing down with the axle along -X.
     */
    public VehicleBody addWheel(float cx, float cy, float cz,
                                float restLength, float radius, boolean front) {
        // The new wheel's index is the number of wheels added before it.
        VehicleWheel w = vehicle().addWheel(new Vector3f(cx, cy, cz),
                new Vector3f(0, -1, 0), new Vector3f(-1, 0, 0),
                restLength, radius, front);
        w.setFrictionSlip(3f);
        w.setRollInfluence(0.3f);
        return this;
    }

    /** Register the vehicle with the physics space (idempotent). */
    public PhysicsVehicle realize(PhysicsSpace space) {
        // The contains check keeps repeated calls from adding the vehicle twice.
        if (!space.contains(vehicle())) space.add(vehicle());
        return vehicle();
    }

    /** Drive the engine on one wheel. Wakes the body for a nonzero force. */
    public void applyEngineForce(int wheel, float force) {
        // A zero force leaves the body alone, so a resting vehicle can stay asleep.
        if (force != 0f) wake();
        vehicle().accelerate(wheel, force);
    }

    /** Drive the engine on all wheels. Wakes the body for a nonzero force. */
    public void applyEngineForceAllWheels(float force) {
        if (force != 0f) wake();
        vehicle().accelerate(force);
    }

    /** Apply brake force to one wheel. */
    public void applyBrake(int wheel, float force) {
        // Braking never wakes the body.
        vehicle().brake(wheel, force);
    }

    /** Apply brake force to every wheel. */
    public void applyBrakeAllWheels(float force) {
        vehicle().brake(force);
    }

    /** Steering angle (radians) on one wheel. */
    public void steer(int wheel, float radians) {
        vehicle().steer(wheel, radians);
    }

    public int wheelCount() {
        return vehicle().getNumWheels();
    }

    public VehicleWheel wheel(int i) {
        return vehicle().getWheel(i);
    }
}
