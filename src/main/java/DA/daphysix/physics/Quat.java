package DA.daphysix.physics;

import org.joml.Quaternionf;

/** Mutable orientation quaternion (x,y,z,w) with the small set of ops physics needs. */
public final class Quat {
    public float x, y, z, w;

    public Quat() { w = 1f; }
    public Quat(float x, float y, float z, float w) { this.x = x; this.y = y; this.z = z; this.w = w; }

    public static Quat identity() { return new Quat(); }

    /** nlerp between {@code a} and {@code b} over {@code t} in [0,1]. */
    public static Quat interpolate(Quat a, Quat b, float t) {
        float dot = a.x * b.x + a.y * b.y + a.z * b.z + a.w * b.w;
        // q and -q are the same rotation. Flipping b when the dot product is negative blends along
        // the shorter arc.
        float sign = dot < 0f ? -1f : 1f;
        Quat q = new Quat(
                a.x + (sign * b.x - a.x) * t,
                a.y + (sign * b.y - a.y) * t,
                a.z + (sign * b.z - a.z) * t,
                a.w + (sign * b.w - a.w) * t);
        // The linear blend shrinks the length. Between identity and 90° about z at t = 0.5 the
        // result is (0, 0, 0.354, 0.854), of length 0.924.
        q.normalize();
        return q;
    }

    /** Rotation of {@code angle} radians about the unit axis (ax, ay, az). */
    public static Quat fromAxisAngle(float ax, float ay, float az, float angle) {
        // Uses the half angle. A non-unit axis gives a non-unit quaternion.
        float h = angle * 0.5f;
        float s = (float) Math.sin(h);
        return new Quat(ax * s, ay * s, az * s, (float) Math.cos(h));
    }

    /** Advance by angular velocity {@code omega} (rad/s) over {@code dt} seconds. */
    public void integrate(Vec3f omega, float dt) {
        // A first-order step, so each call renormalizes to keep the quaternion unit length.
        float hx = omega.x * 0.5f * dt, hy = omega.y * 0.5f * dt, hz = omega.z * 0.5f * dt;
        // dq = q * (0, h)  (Hamilton product of this and the pure quaternion)
        float nx = w * hx + y * hz - z * hy;
        float ny = w * hy - x * hz + z * hx;
        float nz = w * hz + x * hy - y * hx;
        float nw = -x * hx - y * hy - z * hz;
        x += nx; y += ny; z += nz; w += nw;
        normalize();
    }

    public void normalize() {
        float m = (float) Math.sqrt(x * x + y * y + z * z + w * w);
        // A near-zero length falls back to identity instead of dividing by about zero.
        if (m > 1e-8f) { x /= m; y /= m; z /= m; w /= m; } else { x = 0; y = 0; z = 0; w = 1; }
    }

    public Quaternionf toJoml() { return new Quaternionf(x, y, z, w); }
    public static Quat fromJoml(Quaternionf q) { return new Quat(q.x, q.y, q.z, q.w); }
    public Quat copy() { return new Quat(x, y, z, w); }
}
