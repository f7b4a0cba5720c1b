/*
 * Checks ObjLoader on small inline OBJ texts. It covers polygons split into triangles, negative
 * and slash-separated indices, flipped V, computed and explicit normals, meshes split by group and
 * material, bounding size, and which malformed lines throw.
 */
package DA.daphysix.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.resources.ResourceLocation;

/** Lecture OBJ : faces, indices, normales, groupes, erreurs. */
class ObjLoaderTest {
    private static ObjModel parse(String text) throws Exception {
        return ObjLoader.parse(new ResourceLocation("t", "m.obj"), null,
                new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void polygonsAreFannedAndIndicesResolved() throws Exception {
        // A quad with texture indices, whose last vertex is given as -1, must split into two
        // triangles, (1,2,3) and (1,3,4).
        ObjModel m = parse("v 0 0 0\nv 2 0 0\nv 2 1 0\nv 0 1 0\nvt 0 0\nvt 1 1\nf 1/1 2/2 3/2 -1/1 # quad\n");
        List<ObjModel.Triangle> t = m.allTriangles();
        assertEquals(2, t.size());
        // The third corner of the second triangle is vertex 4, at y = 1.
        assertEquals(1f, t.get(1).c.y); // -1 = dernier sommet
        // vt 0 0 is flipped to v = 1, since v becomes 1 - v.
        assertEquals(1f, t.get(0).a.v, 1e-6); // V retourné
        assertEquals(1f, t.get(0).a.nz, 1e-6); // normale calculée (sens direct)
        // The size is the bounding box: 2 in x and 1 in y.
        assertEquals(2f, m.size()[0]);
        assertEquals(1f, m.size()[1]);
    }

    @Test
    void explicitNormalsAreKeptAndGroupsSplitMeshes() throws Exception {
        ObjModel m = parse("v 0 0 0\nv 1 0 0\nv 0 1 0\nvn 0 0 -1\ng a\nf 1//1 2//1 3//1\ng b\nusemtl rouge\nf 1 2 3\ng vide\n");
        // Meshes keep file order; a group with a material gets the key group#material:name, and
        // the group vide, which has no faces, creates no mesh.
        assertEquals(List.of("a", "b#material:rouge"), List.copyOf(m.meshes.keySet()));
        assertEquals(-1f, m.meshes.get("a").triangles.get(0).b.nz);
        assertEquals("rouge", m.meshes.get("b#material:rouge").materialName);
        assertEquals("b", m.meshes.get("b#material:rouge").group);
    }

    @Test
    void brokenLinesAreErrors() {
        // A vertex with two coordinates or a NaN coordinate is refused, and a face index past the
        // vertex list throws out of bounds.
        assertThrows(IllegalArgumentException.class, () -> parse("v 0 0\n"));
        assertThrows(IllegalArgumentException.class, () -> parse("v 0 NaN 0\n"));
        assertThrows(IndexOutOfBoundsException.class, () -> parse("v 0 0 0\nf 1 2 3\n"));
        // A missing resource gives an empty result, not an exception.
        assertTrue(ObjLoader.load(null, new ResourceLocation("daphysix", "objects/absent.obj")).isEmpty());
    }
}
