package DA.daphysix.physics;

import com.jme3.bullet.PhysicsSpace;
import com.jme3.bullet.joints.ConeJoint;
import com.jme3.bullet.joints.HingeJoint;
import com.jme3.bullet.joints.PhysicsJoint;
import com.jme3.bullet.joints.Point2PointJoint;
import com.jme3.math.Matrix3f;
import com.jme3.math.Vector3f;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers to build ragdoll chains from Bullet joints. Joint limits are plain primitive arguments.
 */
public final class Ragdolls {
    private Ragdolls() {}

    /** Hinge (1-DOF, e.g. elbow/knee), limited to {@code [lowerLimit, higherLimit]} radians. */
    public static HingeJoint hinge(RigidBody a, RigidBody b, Vec3f pivotA, Vec3f pivotB, Vec3f axisA,
            float lowerLimit, float higherLimit) {
        // The same axis vector is passed for both bodies, so axisA must hold in both local frames.
        // Both native objects must already exist.
        HingeJoint joint = new HingeJoint(a.nativeObject(), b.nativeObject(), v(pivotA), v(pivotB),
                v(axisA), v(axisA));
        joint.setLimit(lowerLimit, higherLimit);
        return joint;
    }

    /** Cone-twist (shoulder/hip): swing limited by {@code swingSpan1}/{@code swingSpan2}, twist by
     * {@code twistSpan}, radians. */
    public static ConeJoint cone(RigidBody a, RigidBody b, Vec3f pivotA, Vec3f pivotB,
            float swingSpan1, float swingSpan2, float twistSpan) {
        // Identity frames align the joint with each body's local axes at its pivot.
        Matrix3f frameA = Matrix3f.IDENTITY.clone();
        Matrix3f frameB = Matrix3f.IDENTITY.clone();
        ConeJoint joint = new ConeJoint(a.nativeObject(), b.nativeObject(), v(pivotA), v(pivotB),
                frameA, frameB);
        joint.setLimit(swingSpan1, swingSpan2, twistSpan);
        return joint;
    }

    /** Ball (3-DOF free rotation, point-to-point only). */
    public static Point2PointJoint pin(RigidBody a, RigidBody b, Vec3f pivotA, Vec3f pivotB) {
        return new Point2PointJoint(a.nativeObject(), b.nativeObject(), v(pivotA), v(pivotB));
    }

    /** Adds {@code joints} to {@code space}. */
    public static void addAll(PhysicsSpace space, List<PhysicsJoint> joints) {
        // These helpers never add joints themselves. PhysicsWorld.dispose removes every joint in
        // the space before its bodies.
        for (PhysicsJoint j : joints) space.add(j);
    }

    /** Convenience: create a fresh list to collect joints. */
    public static List<PhysicsJoint> newJointList() { return new ArrayList<>(); }

    private static Vector3f v(Vec3f v) { return new Vector3f(v.x, v.y, v.z); }
}
