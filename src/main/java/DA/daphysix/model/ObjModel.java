/*
 * Holds a parsed OBJ model: meshes keyed by group and material in file order, each a list of
 * triangles whose vertices carry position, texture coordinates and normal, plus an axis-aligned
 * bounding box. The box starts inverted and stays so until code filling the model widens min and
 * max per vertex. size() and allTriangles() only read what was filled in.
 */
package DA.daphysix.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Modèle OBJ chargé : maillages ordonnés par groupe/matériau et boîte englobante. */
public final class ObjModel {
    public final ResourceLocation source;
    /** Maillages dans l'ordre du fichier, par clé groupe(#material:matériau). */
    public final Map<String, Mesh> meshes = new LinkedHashMap<>();
    /**
     * Starting at +infinity means any real coordinate is smaller, so the first vertex compared
     * sets each axis.
     */
    public final float[] min = { Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY };
    public final float[] max = { Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY };

    public ObjModel(ResourceLocation source) { this.source = source; }

    /** Dimensions de la boîte englobante (0 sans triangle). */
    public float[] size() {
        float[] s = new float[3];
        // Clamping covers the untouched box, where max - min is -infinity and gives 0; e.g. min 1
        // and max 3 give 2.
        for (int i = 0; i < 3; i++) s[i] = Math.max(0f, max[i] - min[i]);
        return s;
    }

    /**
     * A new list each call, in mesh order; the Triangle objects are shared with the meshes.
     */
    public List<Triangle> allTriangles() {
        List<Triangle> all = new ArrayList<>();
        for (Mesh mesh : meshes.values()) all.addAll(mesh.triangles);
        return all;
    }

    public static final class Mesh {
        public final String name;
        /**
         * Empty strings rather than null when no group or material is set; texture stays null
         * until assigned.
         */
        public String group = "";
        public String materialName = "";
        public ResourceLocation texture;
        public final List<Triangle> triangles = new ArrayList<>();

        public Mesh(String name) { this.name = name; }
    }

    public static final class Triangle {
        public final Vertex a, b, c;

        public Triangle(Vertex a, Vertex b, Vertex c) { this.a = a; this.b = b; this.c = c; }
    }

    public static final class Vertex {
        public final float x, y, z, u, v, nx, ny, nz;

        public Vertex(float x, float y, float z, float u, float v, float nx, float ny, float nz) {
            this.x = x; this.y = y; this.z = z; this.u = u; this.v = v;
            this.nx = nx; this.ny = ny; this.nz = nz;
        }
    }
}
