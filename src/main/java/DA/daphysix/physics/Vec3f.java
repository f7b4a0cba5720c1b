/*
 * Mutable float triple; both set methods write in place and return this, so calls can be chained.
 */
package DA.daphysix.physics;

/** Vecteur mutable (x, y, z) en flottants. */
public final class Vec3f {
    public float x, y, z;

    public Vec3f() {}
    public Vec3f(float x, float y, float z) { this.x = x; this.y = y; this.z = z; }

    public Vec3f set(float x, float y, float z) { this.x = x; this.y = y; this.z = z; return this; }
    public Vec3f set(Vec3f o) { return set(o.x, o.y, o.z); }
}
