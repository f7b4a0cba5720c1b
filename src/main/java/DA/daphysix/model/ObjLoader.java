/*
 * Turns Wavefront OBJ text into an ObjModel whose triangles are grouped into meshes. load opens
 * the resource through open, which tries an external pack, then a ResourceManager, then the mod
 * files, and hands the stream to parse. parse reads line by line into shared position, UV and
 * normal lists, and o, g and usemtl switch the current mesh through selectMesh. Each f line
 * becomes fan triangles through addFace and resolveVertex, which widen the model bounds. mtllib
 * lines fill a material-to-texture map through parseMtl. Sources that ExternalModels flags as
 * external get size limits, and their MTL read errors are fatal.
 */
package DA.daphysix.model;

import DA.daphysix.packs.ExternalModels;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModFileInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parser OBJ minimal mais complet pour nos besoins :
 *  - {@code v}, {@code vt}, {@code vn} (positions / UV / normales)
 *  - {@code f} triangles et polygones (fan triangulation)
 *  - format de references {@code v}, {@code v/vt}, {@code v/vt/vn}, {@code v//vn}
 *  - {@code mtllib} + {@code map_Kd} pour une texture par matériau
 *  - {@code g} et {@code o} pour grouper les triangles par sous-objet
 */
public final class ObjLoader {

    private static final Logger LOG = LoggerFactory.getLogger("daphysix/ObjLoader");

    private ObjLoader() {}

    /**
     * Never throws: a missing resource, an IOException or any RuntimeException from parsing (bad
     * number, index out of range, limits) is logged and gives Optional.empty(). rm may be null, as
     * ModelCache.getServer passes, and open then falls back to the mod files.
     */
    public static Optional<ObjModel> load(ResourceManager rm, ResourceLocation loc) {
        try (InputStream in = open(rm, loc)) {
            if (in == null) {
                LOG.warn("OBJ not found: {}", loc);
                return Optional.empty();
            }
            return Optional.of(parse(loc, rm, in));
        } catch (IOException | RuntimeException e) {
            LOG.error("Failed to parse OBJ {}: {}", loc, e.getMessage());
            return Optional.empty();
        }
    }

    static ObjModel parse(ResourceLocation source, ResourceManager materials,
                          InputStream stream) throws IOException {
        ObjModel model = new ObjModel(source);
        List<float[]> positions = new ArrayList<>();
        List<float[]> uvs = new ArrayList<>();
        List<float[]> normals = new ArrayList<>();
        Map<String, ResourceLocation> textures = new HashMap<>();
        // Faces that come before any o, g or usemtl land in this default mesh, keyed by the empty
        // string.
        String group = ""; String material = ""; ObjModel.Mesh current = selectMesh(model, group, material);
        int faces = 0;
        try (BufferedReader r = new BufferedReader(
                new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            int lineNo = 0; String line;
            while ((line = r.readLine()) != null) {
                lineNo++;
                // The caps apply only to external sources and are checked before each line is
                // handled, so the vertex total counts entries from earlier lines; more than 900000
                // combined v/vt/vn entries stops loading.
                if (ExternalModels.isExternal(source)
                        && (line.length() > 65536
                        || positions.size() + uvs.size() + normals.size() > 900_000))
                    throw new IOException("OBJ trop complexe");
                // Anything after '#' is a comment, even mid-line.
                int hash = line.indexOf('#');
                if (hash >= 0) line = line.substring(0, hash);
                line = line.trim();
                if (line.isEmpty()) continue;

                // The line is trimmed and non-empty, so tok[0] is the keyword.
                String[] tok = line.split("\\s+");
                switch (tok[0]) {
                    case "v" -> positions.add(parseFloats(tok, 3, lineNo));
                    case "vt" -> uvs.add(parseFloats(tok, 2, lineNo));
                    case "vn" -> normals.add(parseFloats(tok, 3, lineNo));
                    // o and g both just change the group; the active material is kept, so later
                    // faces go to the group-plus-material mesh.
                    case "o", "g" -> {
                        group = tok.length > 1 ? tok[1] : "";
                        current = selectMesh(model, group, material);
                    }
                    case "usemtl" -> {
                        material = tok.length > 1 ? tok[1] : "";
                        current = selectMesh(model, group, material);
                    }
                    case "mtllib" -> {
                        if (tok.length > 1) {
                            parseMtl(materials, source, tok[1], textures);
                            // Gives the current mesh its texture as soon as the library is read;
                            // the loop after reading assigns every mesh again anyway.
                            if (current.texture == null && current.materialName != null)
                                current.texture = textures.get(current.materialName);
                        }
                    }
                    case "f" -> {
                        // A face with k vertices has k+1 tokens and yields k-2 triangles, hence
                        // tok.length - 3; a quad (5 tokens) adds 2.
                        faces += Math.max(0, tok.length - 3);
                        if (ExternalModels.isExternal(source) && faces > 100_000)
                            throw new IOException("Maximum 100000 triangles");
                        addFace(model, current, tok, positions,
                                uvs, normals);
                    }
                    default -> { /* s/l/p... */ }
                }
            }
        }
        // Drops meshes that got no faces, such as the default mesh when the file starts with an o
        // line.
        model.meshes.values().removeIf(candidate -> candidate.triangles.isEmpty());
        // A mesh whose material had no map_Kd, or had no material, gets a null texture here.
        for (ObjModel.Mesh mesh : model.meshes.values())
            mesh.texture = textures.get(mesh.materialName);
        ExternalModels.applyTextureOverride(model);
        LOG.info("Loaded OBJ {}: {} mesh(es), {} tri(s), size {}x{}x{}",
                source,
                model.meshes.size(), model.allTriangles().size(),
                fmt(model.size()[0]),
                fmt(model.size()[1]),
                fmt(model.size()[2]));
        return model;
    }

    private static ObjModel.Mesh selectMesh(ObjModel model, String group, String material) {
        // With no material the key is the group alone; group "wheel" with material "rubber" gives
        // "wheel#material:rubber", so one group with two materials makes two meshes.
        String key = material.isEmpty() ? group : group + "#material:" + material;
        ObjModel.Mesh mesh = model.meshes.computeIfAbsent(key, ObjModel.Mesh::new);
        mesh.group = group; mesh.materialName = material; return mesh;
    }

    private static String fmt(float f) {
        return String.format("%.2f", f);
    }

    /**
     * Reads exactly n components after the keyword and ignores extras, such as a fourth v value. A
     * missing component, or NaN or infinity, throws IllegalArgumentException, which load catches.
     */
    private static float[] parseFloats(String[] tok, int n, int lineNo) {
        float[] out = new float[n];
        for (int i = 0; i < n; i++) {
            if (i + 1 >= tok.length)
                throw new IllegalArgumentException("Missing float component on line " + lineNo);
            out[i] = Float.parseFloat(tok[i + 1]);
            if (!Float.isFinite(out[i]))
                throw new IllegalArgumentException("Non-finite coordinate on line " + lineNo);
        }
        return out;
    }

    private static void addFace(ObjModel model, ObjModel.Mesh mesh, String[] tok, List<float[]> positions,
                                List<float[]> uvs, List<float[]> normals) {
        // Faces with fewer than three vertex references are skipped silently.
        int n = tok.length - 1;
        if (n < 3) return;
        ObjModel.Vertex[] verts = new ObjModel.Vertex[n];
        for (int i = 0; i < n; i++) verts[i] = resolveVertex(tok[i + 1],
                positions, uvs, normals);
        // Fan triangulation depuis le premier sommet : conserve l'orientation.
        for (int i = 1; i < n - 1; i++) {
            // For a pentagon this yields (0,1,2), (0,2,3) and (0,3,4).
            ObjModel.Triangle t = new ObjModel.Triangle(verts[0], verts[i], verts[i + 1]);
            // Only the first vertex's normal is checked. If it is zero (no vn given), the face
            // normal (b-a)×(c-a) is normalized and set on all three vertices; a degenerate
            // triangle keeps zero normals.
            if (t.a.nx == 0f && t.a.ny == 0f
                    && t.a.nz == 0f) {
                float ux = t.b.x - t.a.x;
                float uy = t.b.y - t.a.y;
                float uz = t.b.z - t.a.z;
                float vx = t.c.x - t.a.x;
                float vy = t.c.y - t.a.y;
                float vz = t.c.z - t.a.z;
                float nx = uy * vz - uz * vy;
                float ny = uz * vx - ux * vz;
                float nz = ux * vy - uy * vx;
                float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
                if (length > 0f) t = new ObjModel.Triangle(
                        withNormal(t.a, nx / length, ny / length, nz / length),
                        withNormal(t.b, nx / length, ny / length, nz / length),
                        withNormal(t.c, nx / length, ny / length, nz / length));
            }
            // Bounds grow per triangle, so only positions used by faces count toward the model
            // size.
            mesh.triangles.add(t);
            expandBounds(model, t);
        }
    }

    private static ObjModel.Vertex withNormal(
            ObjModel.Vertex v, float x, float y, float z) {
        // Copies position and UV and replaces only the normal.
        return new ObjModel.Vertex(v.x, v.y, v.z, v.u, v.v, x, y, z);
    }

    private static ObjModel.Vertex resolveVertex(String s, List<float[]> positions,
                                                 List<float[]> uvs, List<float[]> normals) {
        // The -1 limit keeps empty fields, so "3//5" splits into ["3","","5"] and the UV part is
        // treated as absent.
        String[] parts = s.split("/", -1);
        int pi = parseIdx(parts[0], positions.size());
        float[] p = positions.get(pi);

        // A reference without a UV gets (0,0), with no flip applied.
        float u = 0f, v = 0f;
        if (parts.length >= 2 && !parts[1].isEmpty()) {
            int ti = parseIdx(parts[1], uvs.size());
            // Flip V pour l'origine haute de Minecraft.
            float[] t = uvs.get(ti);
            // For example, vt 0.25 0.8 becomes u 0.25, v 0.2.
            u = t[0]; v = 1f - t[1];
        }
        float nx = 0f, ny = 0f, nz = 0f;
        if (parts.length >= 3 && !parts[2].isEmpty()) {
            int ni = parseIdx(parts[2], normals.size());
            float[] nrm = normals.get(ni);
            nx = nrm[0]; ny = nrm[1]; nz = nrm[2];
        }
        return new ObjModel.Vertex(p[0], p[1], p[2], u, v, nx, ny, nz);
    }

    private static int parseIdx(String s, int size) {
        int i = Integer.parseInt(s);
        // OBJ indices start at 1; with 10 entries, 1 maps to 0 and -1 maps to 9.
        return i > 0 ? i - 1 : size + i; // index négatif = relatif à la fin
    }

    private static void expandBounds(ObjModel m, ObjModel.Triangle t) {
        // Each axis of min and max is updated independently from the three vertices.
        for (ObjModel.Vertex v : new ObjModel.Vertex[]{ t.a, t.b, t.c }) {
            if (v.x < m.min[0]) m.min[0] = v.x;
            if (v.y < m.min[1]) m.min[1] = v.y;
            if (v.z < m.min[2]) m.min[2] = v.z;
            if (v.x > m.max[0]) m.max[0] = v.x;
            if (v.y > m.max[1]) m.max[1] = v.y;
            if (v.z > m.max[2]) m.max[2] = v.z;
        }
    }

    /** Parse un .mtl et stocke les map_Kd dans out. */
    private static void parseMtl(ResourceManager rm, ResourceLocation objLoc, String mtlName,
                                 Map<String, ResourceLocation> out) {
        // With a texture override the MTL is never read, so the override applied after parsing
        // supplies the texture.
        if (ExternalModels.hasTextureOverride(objLoc)) return;
        String path = objLoc.m_135815_();
        int slash = path.lastIndexOf('/');
        // dir keeps the trailing slash: an OBJ path "models/car.obj" with "car.mtl" gives
        // "models/car.mtl" in the same namespace.
        String dir = slash >= 0 ? path.substring(0, slash + 1) : "";
        try {
            ResourceLocation mtlLoc = ExternalModels.isExternal(objLoc) ? ExternalModels.relative(objLoc, mtlName)
                    : new ResourceLocation(objLoc.m_135827_(), dir + mtlName);
            try (InputStream input = open(rm, mtlLoc)) {
                if (input == null) return;
                BufferedReader r = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
                String currentName = null; String line;
                while ((line = r.readLine()) != null) {
                    line = line.trim();
                    // Unlike the OBJ reader, only whole-line comments are skipped here.
                    if (line.isEmpty() || line.startsWith("#")) continue;
                    String[] tok = line.split("\\s+");
                    switch (tok[0]) {
                        case "newmtl" -> currentName = tok.length > 1 ? tok[1] : null;
                        case "map_Kd" -> {
                            if (currentName != null && tok.length > 1) {
                                // The last token is the file name, so map_Kd options before it are
                                // ignored; a name without .png or .jpg gets ".png", so "wood"
                                // becomes "wood.png".
                                String texPath = tok[tok.length - 1];
                                if (!texPath.endsWith(".png") && !texPath.endsWith(".jpg"))
                                    texPath += ".png";
                                // Non-external paths starting with "textures/" are kept as they
                                // are; any other path loses its directories and goes under
                                // textures/custom/, so "../img/wood.png" becomes
                                // "textures/custom/wood.png".
                                ResourceLocation tex = ExternalModels.isExternal(objLoc)
                                        ? ExternalModels.relative(mtlLoc, texPath)
                                        : new ResourceLocation(objLoc.m_135827_(),
                                                texPath.startsWith("textures/") ? texPath
                                                        : "textures/custom/" + stripDirs(texPath));
                                // A material defined again with another map_Kd replaces the
                                // earlier texture.
                                out.put(currentName, tex);
                            }
                        }
                        default -> { }
                    }
                }
            }
        } catch (IOException e) {
            // For external sources this exception leaves parse and makes load fail the whole
            // model; other sources only log and load without textures.
            if (ExternalModels.isExternal(objLoc))
                throw new IllegalArgumentException("MTL invalide : " + mtlName + " : " + e.getMessage(), e);
            LOG.warn("Couldn't read mtllib {}: {}", mtlName, e.getMessage());
        }
    }

    private static InputStream open(ResourceManager rm, ResourceLocation loc) throws IOException {
        // Order of lookup: an external location first, then the resource manager if given, then
        // each mod file's assets/<namespace>/<path>, where the first regular file found wins. null
        // means not found, and callers treat it as a missing resource.
        if (ExternalModels.isExternal(loc)) return ExternalModels.open(loc);
        if (rm != null) {
            Optional<Resource> res = rm.m_213713_(loc);
            return res.isPresent() ? res.get().m_215507_() : null;
        }

        for (IModFileInfo mod : ModList.get().getModFiles()) {
            Path file = mod.getFile().findResource("assets",
                    loc.m_135827_(), loc.m_135815_());
            if (Files.isRegularFile(file))
                return Files.newInputStream(file);
        }
        return null;
    }

    private static String stripDirs(String p) {
        // Both separators count: "a\\b/c.png" gives "c.png".
        int s = Math.max(p.lastIndexOf('/'), p.lastIndexOf('\\'));
        return s >= 0 ? p.substring(s + 1) : p;
    }
}
