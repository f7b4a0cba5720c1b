/*
 * Reads 3D model packs from a folder on disk, checks each one, and registers it as a prop or
 * vehicle. It also serves the pack files to the model loader and builds the bundle a server sends.
 * On the client it installs a bundle received from the server into separate remote tables. load()
 * puts a pack into PACKS before loading its OBJ, because ObjLoader reads the files back through
 * open(), which looks the pack up there. While a pack loads, a per-thread set records every file
 * opened; that set becomes the pack's asset list in ASSETS, and serverBundle() packs exactly those
 * files.
 */
package DA.daphysix.packs;

import DA.daphysix.api.DaphysixAPI;
import DA.daphysix.api.PropDef;
import DA.daphysix.api.VehicleDef;
import DA.daphysix.model.ObjLoader;
import DA.daphysix.model.ObjModel;
import DA.daphysix.registry.CustomRegistries;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

import org.slf4j.LoggerFactory;

public final class ExternalModels {
    public static final String NAMESPACE = "daphysix_models";
    public static final String REMOTE_NAMESPACE = "daphysix_remote";
    /**
     * Packs that open() can resolve in NAMESPACE; load() adds a pack here before checking it and
     * removes it again if any step fails.
     */
    private static final Map<String, ModelPack> PACKS = new ConcurrentHashMap<>();
    /**
     * Packs that passed every check and were registered, keyed by pack id; models(), get() and the
     * bundle read only this map.
     */
    private static final Map<String, ModelPack> LOADED = new ConcurrentHashMap<>();
    private static final List<String> ERRORS = new ArrayList<>();
    /**
     * For each loaded pack id, the paths (relative to the pack directory, with '/' separators) of
     * every file read while it loaded.
     */
    private static final Map<String, Set<String>> ASSETS = new HashMap<>();
    /**
     * Set only inside load() around one pack's checks, so open() records reads only during that
     * window; otherwise it stays null and open() records nothing.
     */
    private static final ThreadLocal<Set<String>> READ_ASSETS = new ThreadLocal<>();
    private static final Map<String, ModelPack> REMOTE_PACKS = new HashMap<>();
    private static final Map<ResourceLocation, PropDef> REMOTE_PROPS = new HashMap<>();
    private static final Map<ResourceLocation, VehicleDef> REMOTE_VEHICLES = new HashMap<>();
    /**
     * When true, client lookups for NAMESPACE ids use the remote tables instead of the registries.
     */
    private static boolean remoteActive;

    private ExternalModels() {
    }

    public static List<ModelPack> models() {
        // Sorted by id so listings, command suggestions and the bundle have a stable order.
        return LOADED.values().stream().sorted(Comparator.comparing(p -> p.id)).toList();
    }

    public static ModelPack get(String id) {
        // Accepts both "daphysix_models:crate" and "crate"; each gives the key "crate".
        if (id.startsWith(NAMESPACE + ":")) id = id.substring(NAMESPACE.length() + 1);
        return LOADED.get(id);
    }

    public static int errorCount() {
        return ERRORS.size();
    }

    public static ResourceLocation location(ModelPack p, String path) {
        // Builds the form that open() takes apart: pack id, a slash, then the path inside the
        // pack, such as "crate/model.obj".
        return new ResourceLocation(NAMESPACE, p.id + "/" + path);
    }

    public static boolean isExternal(ResourceLocation id) {
        return id != null && (id.m_135827_().equals(NAMESPACE) || id.m_135827_().equals(REMOTE_NAMESPACE));
    }

    private static Map<String, ModelPack> packs(ResourceLocation id) {
        // Remote locations resolve against the packs received from the server, and all others
        // against the local ones.
        return id.m_135827_().equals(REMOTE_NAMESPACE) ? REMOTE_PACKS : PACKS;
    }

    public static InputStream open(ResourceLocation id) throws IOException {
        String path = id.m_135815_();
        int slash = path.indexOf('/');
        // slash must be at least 1 so that the pack id is not empty; for "crate/model.obj" slash
        // is 5, so the pack is "crate" and the asset is "model.obj".
        if (slash < 1) throw new IOException("Reference de modele invalide : " + id);
        ModelPack pack = packs(id).get(path.substring(0, slash));
        if (pack == null) throw new IOException("Pack de modele absent : " + id);
        Path file = pack.asset(path.substring(slash + 1));
        // Records the file relative to the pack directory, with '\' turned into '/', so that the
        // bundle stores it under the same path on any OS.
        if (READ_ASSETS.get() != null) READ_ASSETS.get().add(pack.directory.relativize(file).toString().replace('\\', '/'));
        return Files.newInputStream(file);
    }

    /**
     * Resolves a file named inside a model (such as a material or texture) against the folder of
     * the source file, within the same pack and namespace.
     */
    public static ResourceLocation relative(ResourceLocation source, String relative) throws IOException {
        String path = source.m_135815_();
        int first = path.indexOf('/');
        int last = path.lastIndexOf('/');
        if (first < 1 || relative.contains(":") || relative.startsWith("/") || relative.contains("\\"))
            throw new IOException("Chemin de materiau invalide : " + relative);
        String folder = path.substring(0, first);
        // Example: source path "crate/sub/model.obj" with "../tex.png" gives first 5 and last 9,
        // so "sub/" is joined to "../tex.png" and normalized to "tex.png", and the result is
        // "crate/tex.png".
        Path joined = Path.of(path.substring(first + 1, last + 1)).resolve(relative).normalize();
        // A name like "../../x" normalizes to "../x" and is rejected here, so a reference cannot
        // climb out of its pack folder.
        if (joined.isAbsolute() || joined.startsWith("..")) throw new IOException("Chemin hors du pack : " + relative);
        return new ResourceLocation(source.m_135827_(), folder + "/" + joined.toString().replace('\\', '/'));
    }

    /**
     * When the pack names a texture, every mesh of the model uses that one texture instead of what
     * its materials name.
     */
    public static void applyTextureOverride(ObjModel model) {
        if (!isExternal(model.source)) return;
        int slash = model.source.m_135815_().indexOf('/');
        ModelPack p = packs(model.source).get(model.source.m_135815_().substring(0, slash));
        if (p == null || p.texture.isEmpty()) return;
        for (ObjModel.Mesh mesh : model.meshes.values())
            mesh.texture = new ResourceLocation(model.source.m_135827_(), p.id + "/" + p.texture);
    }

    public static boolean hasTextureOverride(ResourceLocation source) {
        if (!isExternal(source)) return false;
        String id = source.m_135815_().split("/", 2)[0];
        ModelPack pack = packs(source).get(id);
        return pack != null && !pack.texture.isEmpty();
    }

    /**
     * Loads every pack and writes a readable report to chargement.txt; an I/O failure anywhere
     * outside the per-pack checks is logged and stops the whole load.
     */
    public static void load(Path root) {
        try {
            Files.createDirectories(root.resolve("models"));
            Files.createDirectories(root.resolve("textures"));
            createExample(root);
            List<Path> candidates = new ArrayList<>();
            try (Stream<Path> files = Files.list(root.resolve("models"))) {
                candidates.addAll(files.filter(file -> Files.isRegularFile(file)
                        && file.toString().endsWith(".obj")).sorted().toList());
            }
            // Older layout: one folder per pack under a "daphysix/models" folder next to root.
            Path legacy = root.resolveSibling("daphysix").resolve("models");
            if (Files.isDirectory(legacy)) {
                try (Stream<Path> folders = Files.list(legacy)) {
                    candidates.addAll(folders.filter(dir -> Files.isDirectory(dir)).sorted().toList());
                }
            }
            // OBJ files from the library come before the legacy folders, so when both give the
            // same id the library file wins and the later one is skipped.
            for (Path candidate : candidates) {
                String candidateId = Files.isDirectory(candidate) ? candidate.getFileName().toString()
                        : candidate.getFileName().toString().replaceFirst("\\.obj$", "");
                if (LOADED.containsKey(candidateId)) continue;
                try {
                    boolean old = Files.isDirectory(candidate);
                    // Compares real paths, so a symbolic link that leads outside its library
                    // folder is rejected.
                    if (!candidate.toRealPath().startsWith((old ? legacy : root).toRealPath()))
                        throw new IOException("Dossier hors de la bibliotheque");
                    ModelPack p = old ? ModelPack.read(candidate) : ModelPack.readLibrary(root, candidate);
                    PACKS.put(p.id, p);
                    READ_ASSETS.set(new HashSet<>());
                    // The location resolves through PACKS via open(), so the put just above must
                    // come first.
                    ObjModel model = ObjLoader.load(null, location(p, p.model))
                            .orElseThrow(() -> new IOException("OBJ illisible (voir le journal)"));
                    int triangles = model.allTriangles().size();
                    if (triangles == 0 || triangles > 100_000)
                        throw new IOException("Le modele doit contenir 1 a 100000 triangles");
                    float[] size = model.size();
                    // Each axis is multiplied by the pack scale; for example, a 2-block axis at
                    // scale 40 gives 80, which is over 64 and is rejected.
                    for (float v : size)
                        if (!Float.isFinite(v) || v * p.scale > 64)
                            throw new IOException("Modele trop grand : maximum 64 blocs par axe apres scale");
                    // An axis under 0.005 after scale (a flat model) is rejected.
                    for (float v : size) if (v * p.scale < .005F)
                        throw new IOException("Le modele doit avoir un volume sur les trois axes");
                    for (ObjModel.Mesh mesh : model.meshes.values()) {
                        // Only textures in this mod's namespaces are opened and checked as PNG; a
                        // texture elsewhere is left alone.
                        if (mesh.texture == null || !isExternal(mesh.texture)) continue;
                        try (InputStream texture = open(mesh.texture)) {
                            ModelPack.validatePng(texture);
                        }
                    }
                    ResourceLocation id = new ResourceLocation(NAMESPACE, p.id);
                    ResourceLocation asset = location(p, p.model);
                    if (p.type.equals("vehicle"))
                        DaphysixAPI.registerVehicle(id, VehicleDef.builder().model(asset).scale(p.scale)
                                .mass(p.mass).friction(p.friction).maxSpeed(p.maxSpeed)
                                .acceleration(p.acceleration).turnRate(p.turnRate).seats(p.seats).build());
                    else DaphysixAPI.registerProp(id, PropDef.builder().model(asset).scale(p.scale)
                            .mass(p.type.equals("static") ? 0 : p.mass).friction(p.friction)
                            .restitution(p.restitution).persistent(p.persistent).build());
                    LOADED.put(p.id, p);
                    ASSETS.put(p.id, Set.copyOf(READ_ASSETS.get()));
                } catch (Exception e) {
                    // Removes the pack so that open() no longer serves it, and records the error
                    // for the report and for errorCount().
                    PACKS.remove(candidateId);
                    String message = candidate.getFileName() + " : " + e.getMessage();
                    ERRORS.add(message);
                    LoggerFactory.getLogger("daphysix/models").warn("Modele ignore : {}", message);
                } finally {
                    // Clears the per-thread set after each pack, whether it passed or failed, so
                    // later calls to open() record nothing.
                    READ_ASSETS.remove();
                }
            }
            List<String> report = new ArrayList<>();
            report.add("DAPhysiX - " + LOADED.size() + " modele(s) charge(s). Redemarrer Minecraft apres ajout ou modification.");
            for (ModelPack p : models())
                report.add("OK " + p.id + " [" + p.type + "] " + p.name + " -> /daphysix spawn " + p.id);
            for (String error : ERRORS) report.add("ERREUR " + error);
            Files.write(root.resolve("chargement.txt"), report);
        } catch (IOException e) {
            LoggerFactory.getLogger("daphysix/models").error("Impossible de charger les modeles depuis " + root, e);
        }
    }

    public static byte[] serverBundle() throws IOException {
        return ModelBundle.create(models(), ASSETS);
    }

    public static Optional<PropDef> propDefinition(ResourceLocation id, boolean client) {
        // On the client, while a server bundle is active, NAMESPACE ids look up the server's
        // definitions; a missing one gives an empty Optional rather than falling back to the local
        // registry.
        return client && remoteActive && id.m_135827_().equals(NAMESPACE)
                ? Optional.ofNullable(REMOTE_PROPS.get(id)) : CustomRegistries.PROPS.get(id);
    }

    public static Optional<VehicleDef> vehicleDefinition(ResourceLocation id, boolean client) {
        return client && remoteActive && id.m_135827_().equals(NAMESPACE)
                ? Optional.ofNullable(REMOTE_VEHICLES.get(id)) : CustomRegistries.VEHICLES.get(id);
    }

    public static void clearRemote() {
        REMOTE_PACKS.clear();
        REMOTE_PROPS.clear();
        REMOTE_VEHICLES.clear();
        remoteActive = false;
    }

    public static void beginRemote() {
        clearRemote();
        remoteActive = true;
    }

    /**
     * Installs a bundle unpacked into root, with one folder per pack, using the same limits load()
     * applies. The first failing pack aborts the whole install.
     */
    public static void installRemote(Path root) throws IOException {
        beginRemote();
        try (Stream<Path> dirs = Files.list(root)) {
            List<Path> folders = dirs.filter(dir -> Files.isDirectory(dir)).sorted().toList();
            // Matches the 256-pack limit that ModelBundle.create enforces.
            if (folders.size() > 256) throw new IOException("Trop de modeles distants");
            for (Path folder : folders) {
                ModelPack p = ModelPack.read(folder);
                // Put in before loading, because open() resolves REMOTE_NAMESPACE through
                // REMOTE_PACKS.
                REMOTE_PACKS.put(p.id, p);
                ResourceLocation asset = new ResourceLocation(REMOTE_NAMESPACE, p.id + "/" + p.model);
                ObjModel model = ObjLoader.load(null, asset)
                        .orElseThrow(() -> new IOException("OBJ distant invalide : " + p.id));
                if (model.allTriangles().isEmpty() || model.allTriangles().size() > 100_000)
                    throw new IOException("Trop de triangles : " + p.id);
                for (float size : model.size()) if (!Float.isFinite(size) || size * p.scale < .005F || size * p.scale > 64)
                    throw new IOException("Dimensions invalides : " + p.id);
                // Unlike load(), every mesh texture is opened and checked here.
                for (ObjModel.Mesh mesh : model.meshes.values()) if (mesh.texture != null)
                    try (InputStream in = open(mesh.texture)) {
                        ModelPack.validatePng(in);
                    }
                // Definitions are keyed in NAMESPACE, the same ids the server uses, while their
                // models point at REMOTE_NAMESPACE.
                ResourceLocation id = new ResourceLocation(NAMESPACE, p.id);
                if (p.type.equals("vehicle")) REMOTE_VEHICLES.put(id, VehicleDef.builder().model(asset)
                        .scale(p.scale).mass(p.mass).friction(p.friction).maxSpeed(p.maxSpeed)
                        .acceleration(p.acceleration).turnRate(p.turnRate).seats(p.seats).build());
                else REMOTE_PROPS.put(id, PropDef.builder().model(asset).scale(p.scale)
                        .mass(p.type.equals("static") ? 0 : p.mass).friction(p.friction)
                        .restitution(p.restitution).persistent(p.persistent).build());
            }
        } catch (Exception e) {
            // Empties all remote tables and leaves remote mode on, so NAMESPACE lookups on the
            // client then find no definition.
            beginRemote();
            throw new IOException("Bibliotheque du serveur invalide", e);
        }
    }

    /**
     * Writes the sample crate once; the ".exemple-cree" marker stops it from coming back after the
     * user deletes or renames it.
     */
    private static void createExample(Path root) throws IOException {
        if (Files.exists(root.resolve(".exemple-cree"))) return;
        Path folder = root.resolve("models");
        // If any sample file is already there, only the marker is written, so Files.copy never
        // meets an existing target.
        if (Files.exists(folder.resolve("exemple_caisse.obj"))
                || Files.exists(folder.resolve("exemple_caisse.json"))
                || Files.exists(root.resolve("textures/exemple_caisse.png"))) {
            Files.writeString(root.resolve(".exemple-cree"), "1");
            return;
        }
        // Copies the OBJ and the PNG bundled with the mod into the library under the sample names.
        for (String file : List.of("objects/crate.obj", "textures/custom/crate.png")) {
            try (InputStream in = ExternalModels.class.getResourceAsStream("/assets/daphysix/" + file)) {
                if (in == null) throw new IOException("Exemple embarque absent");
                Files.copy(in, root.resolve(file.endsWith(".obj")
                        ? "models/exemple_caisse.obj" : "textures/exemple_caisse.png"));
            }
        }
        // The sidecar JSON sets the prop type, the texture override and the physics values for the
        // sample crate.
        Files.writeString(folder.resolve("exemple_caisse.json"), """
                {
                  "name": "Caisse importee",
                  "type": "prop",
                  "texture": "exemple_caisse.png",
                  "scale": 1.0,
                  "mass": 30,
                  "friction": 0.8,
                  "restitution": 0.15
                }
                """);
        Files.writeString(root.resolve(".exemple-cree"), "1");
    }
}
