package DA.daphysix.physics;

import DA.daphysix.model.ObjModel;

import com.jme3.bullet.collision.shapes.BoxCollisionShape;
import com.jme3.bullet.collision.shapes.CapsuleCollisionShape;
import com.jme3.bullet.collision.shapes.CollisionShape;
import com.jme3.bullet.collision.shapes.HullCollisionShape;
import com.jme3.bullet.collision.shapes.MeshCollisionShape;
import com.jme3.bullet.collision.shapes.SphereCollisionShape;
import com.jme3.bullet.collision.shapes.infos.IndexedMesh;
import com.jme3.util.BufferUtils;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.List;

/**
 * Factories for collision shapes and collision geometry loaded from OBJ files.
 *
 * <p>Dynamic bodies use a convex hull; {@link #triangleMeshFromObj} builds a
 * concave triangle mesh for static geometry.</p>
 */
public final class Shapes {

    private Shapes() {}

    public static CollisionShape box(float hx, float hy, float hz) {
        // Native shape classes need the library loaded before construction.
        PhysicsWorld.ensureNativeLoaded();
        return new BoxCollisionShape(hx, hy, hz);
    }

    public static CollisionShape sphere(float radius) {
        PhysicsWorld.ensureNativeLoaded();
        return new SphereCollisionShape(radius);
    }

    public static CollisionShape capsule(float radius, float height) {
        PhysicsWorld.ensureNativeLoaded();
        return new CapsuleCollisionShape(radius, height);
    }

    /**
     * A convex hull from every triangle vertex of the OBJ, scaled, in model
     * space.
     */
    public static CollisionShape convexHullFromObj(ObjModel model, float scale) {
        PhysicsWorld.ensureNativeLoaded();
        List<ObjModel.Triangle> tris = model.allTriangles();
        // An empty model would leave an empty point buffer.
        if (tris.isEmpty()) {
            throw new IllegalArgumentException("OBJ has no triangles: " + model.source);
        }
        // Nine floats per triangle, because shared vertices are repeated. For example, 12
        // triangles give 108 floats.
        FloatBuffer buf = BufferUtils.createFloatBuffer(tris.size() * 9);
        for (ObjModel.Triangle t : tris) {
            for (ObjModel.Vertex v : new ObjModel.Vertex[]{t.a, t.b, t.c}) {
                buf.put(v.x * scale).put(v.y * scale).put(v.z * scale);
            }
        }
        // Flipping rewinds the buffer to position 0, so the shape reads every written float.
        buf.flip();
        return new HullCollisionShape(buf);
    }

    /** Static triangle mesh from an OBJ, scaled, in model space. */
    public static CollisionShape triangleMeshFromObj(ObjModel model, float scale) {
        PhysicsWorld.ensureNativeLoaded();
        List<ObjModel.Triangle> tris = model.allTriangles();
        if (tris.isEmpty()) {
            throw new IllegalArgumentException("OBJ has no triangles: " + model.source);
        }
        // The mesh is unindexed: each triangle gets three fresh vertices.
        int vertexCount = tris.size() * 3;
        FloatBuffer positions = BufferUtils.createFloatBuffer(vertexCount * 3);
        IntBuffer indices = BufferUtils.createIntBuffer(vertexCount);
        int idx = 0;
        for (ObjModel.Triangle t : tris) {
            positions.put(t.a.x * scale).put(t.a.y * scale).put(t.a.z * scale);
            positions.put(t.b.x * scale).put(t.b.y * scale).put(t.b.z * scale);
            positions.put(t.c.x * scale).put(t.c.y * scale).put(t.c.z * scale);
            // Triangle n uses indices 3n, 3n+1 and 3n+2. For example, the third triangle uses 6, 7
            // and 8.
            indices.put(idx++).put(idx++).put(idx++);
        }
        positions.flip();
        indices.flip();
        IndexedMesh mesh = new IndexedMesh(positions, indices);
        return new MeshCollisionShape(true, new IndexedMesh[]{mesh});
    }

    /**
     * Pick a shape by intent: dynamic bodies get a convex hull, static ones
     * the exact concave mesh.
     */
    public static CollisionShape autoFromObj(ObjModel model, float scale, boolean dynamic) {
        // Bullet's concave triangle meshes are meant for static bodies. Dynamic bodies need the
        // convex hull.
        return dynamic
                ? convexHullFromObj(model, scale)
                : triangleMeshFromObj(model, scale);
    }
}
