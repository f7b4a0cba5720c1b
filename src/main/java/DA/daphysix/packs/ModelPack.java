/*
 * Loads and checks model pack descriptions from a mod folder: read handles a pack directory whose
 * name is the id, and readLibrary handles a models/<id>.obj file that may have a sibling
 * <id>.json. Both readers bound and parse the optional JSON, choose the model path, then hand
 * everything to the private constructor. The constructor applies defaults and ranges to every
 * field and resolves the model and texture through asset, which confines files to the pack
 * directory. validatePng is separate and checks the header of a texture stream.
 */
package DA.daphysix.packs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

/** Description of one model pack. */
public final class ModelPack {
    public final String id;
    public final String name;
    public final String type;
    public final String model;
    public final String texture;
    public final float scale;
    public final float mass;
    public final float friction;
    public final float restitution;
    public final float maxSpeed;
    public final float acceleration;
    public final float turnRate;
    public final int seats;
    public final boolean persistent;
    public final Path directory;

    /**
     * The directory passed in becomes the base that asset resolves against, so model and texture
     * are paths relative to it.
     */
    private ModelPack(String id, Path dir, JsonObject json, String model) throws IOException {
        if (!id.matches("[a-z0-9][a-z0-9_-]{0,63}"))
            throw new IOException("Identifiant : minuscules a-z, chiffres, _ ou - (64 caracteres maximum)");
        this.id = id;
        // The real path is stored so the prefix checks in asset compare against a directory with
        // all symlinks already resolved.
        this.directory = dir.toRealPath();
        this.name = text(json, "name", id);
        this.type = text(json, "type", "prop");
        if (!Set.of("prop", "static", "vehicle").contains(type))
            throw new IOException("type attendu : prop, static ou vehicle");
        this.model = model;
        this.texture = text(json, "texture", "");
        this.scale = num(json, "scale", 1F, .001F, 100F);
        // The default depends on type: a vehicle with no mass key gets 1000, a prop or static gets
        // 20.
        this.mass = num(json, "mass", type.equals("vehicle") ? 1000F : 20F, .001F, 100000F);
        this.friction = num(json, "friction", 0.8F, 0F, 10F);
        this.restitution = num(json, "restitution", 0.1F, 0F, 1F);
        this.maxSpeed = num(json, "maxSpeed", 20F, .1F, 100F);
        this.acceleration = num(json, "acceleration", 6F, 0F, 100F);
        this.turnRate = num(json, "turnRate", 0.55F, 0F, 1.5F);
        // Seats is read as a float so that 2.5 can be rejected on the next line rather than
        // silently truncated; 3.0 becomes 3.
        float seatValue = num(json, "seats", 1F, 1F, 16F);
        if (seatValue != (int) seatValue) throw new IOException("seats doit etre entier");
        this.seats = (int) seatValue;
        // When the key is absent, only static packs persist by default.
        this.persistent = json.has("persistent")
                ? json.get("persistent").getAsBoolean() : type.equals("static");
        if (!model.endsWith(".obj")) throw new IOException("Le modele doit etre au format .obj");
        // The returned path is discarded; the call only checks that the model exists, stays inside
        // the directory and is at most 32 MiB.
        asset(model);
        if (!texture.isEmpty()) {
            if (!texture.endsWith(".png")) throw new IOException("La texture doit etre au format .png");
            asset(texture);
        }
    }

    public static ModelPack read(Path dir) throws IOException {
        String id = dir.getFileName().toString();
        if (!id.matches("[a-z0-9][a-z0-9_-]{0,63}"))
            throw new IOException("Nom de dossier : minuscules a-z, chiffres, _ ou - (64 caracteres maximum)");
        JsonObject json = new JsonObject();
        Path config = dir.resolve("model.json");
        // The JSON file is optional; without it every field takes its default and the model is
        // found by listing the directory.
        if (Files.isRegularFile(config)) {
            Path real = dir.toRealPath();
            // Comparing real paths rejects a model.json that is a symlink to a file outside the
            // pack.
            if (!config.toRealPath().startsWith(real)) throw new IOException("model.json hors du dossier");
            if (Files.size(config) > 64 * 1024) throw new IOException("model.json trop volumineux");
            try (Reader reader = Files.newBufferedReader(config)) {
                // A top-level array or scalar makes getAsJsonObject throw, which the catch turns
                // into an IOException.
                json = JsonParser.parseReader(reader).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new IOException("model.json invalide : " + e.getMessage(), e);
            }
        }
        String model = text(json, "model", "");
        if (model.isEmpty()) {
            try (Stream<Path> files = Files.list(dir)) {
                List<Path> objects = files.filter(p -> Files.isRegularFile(p)
                        && p.getFileName().toString().endsWith(".obj")).sorted().toList();
                // Zero or several top-level .obj files are both errors, so the choice is never
                // ambiguous.
                if (objects.size() != 1)
                    throw new IOException("Ajouter un seul fichier .obj ou preciser model dans model.json");
                model = objects.get(0).getFileName().toString();
            }
        }
        // Gson throws runtime exceptions when a value has the wrong type; they are rewrapped so
        // callers only handle IOException.
        try {
            return new ModelPack(id, dir, json, model);
        } catch (RuntimeException e) {
            throw new IOException("Configuration invalide : " + e.getMessage(), e);
        }
    }

    public static ModelPack readLibrary(Path root, Path obj) throws IOException {
        Path real = root.toRealPath();
        // The OBJ must resolve, after symlinks, inside root/models.
        if (!obj.toRealPath().startsWith(real.resolve("models"))) throw new IOException("OBJ hors du dossier models");
        String filename = obj.getFileName().toString();
        if (!filename.endsWith(".obj")) throw new IOException("Fichier OBJ attendu");
        // This strips the ".obj" suffix: "crate.obj" gives the id "crate", which the constructor
        // then validates.
        String id = filename.substring(0, filename.length() - 4);
        JsonObject json = new JsonObject();
        Path config = obj.resolveSibling(id + ".json");
        if (Files.isRegularFile(config)) {
            // The config only has to stay under root, not under models, and is capped at 64 KiB
            // like model.json.
            if (!config.toRealPath().startsWith(real) || Files.size(config) > 64 * 1024)
                throw new IOException("Configuration hors du dossier ou trop volumineuse");
            try (Reader reader = Files.newBufferedReader(config)) {
                json = JsonParser.parseReader(reader).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new IOException("Configuration JSON invalide", e);
            }
        }
        try {
            String model = "models/" + filename;
            // A model field is allowed only if it names this same OBJ, as "crate.obj" or
            // "models/crate.obj".
            if (json.has("model") && !Set.of(filename, model).contains(text(json, "model", "")))
                throw new IOException("Le champ model doit designer " + filename + " ; un JSON par OBJ");
            String texture = text(json, "texture", "");
            // If the key is absent, textures/<id>.png is used when it exists; an explicit empty
            // string keeps the pack untextured.
            if (!texture.isEmpty()) {
                if (!texture.startsWith("textures/")) texture = "textures/" + texture;
                // The prefix is added before normalizing, so "../x.png" becomes
                // "textures/../x.png", normalizes to "x.png" and is rejected.
                if (!Path.of(texture).normalize().startsWith("textures"))
                    throw new IOException("Texture hors du dossier textures");
                // The prefixed value is written back so the constructor reads it relative to root.
                json.addProperty("texture", texture);
            } else if (!json.has("texture") && Files.isRegularFile(root.resolve("textures/" + id + ".png")))
                json.addProperty("texture", "textures/" + id + ".png");
            // Passing root as the directory makes "models/crate.obj" and "textures/..." resolve
            // from the library root.
            return new ModelPack(id, real, json, model);
        } catch (RuntimeException e) {
            throw new IOException("Configuration invalide : " + e.getMessage(), e);
        }
    }

    /** Resolves an asset declared by the manifest without allowing traversal or a symlink escape. */
    public Path asset(String relative) throws IOException {
        // Only lowercase letters, digits, '_', '.', '/' and '-' pass, so uppercase file names and
        // absolute or drive paths are refused.
        if (relative.isBlank() || relative.indexOf(':') >= 0 || relative.indexOf('\\') >= 0
                || relative.startsWith("/") || !relative.matches("[a-z0-9_./-]+"))
            throw new IOException("Chemin invalide (minuscules, sans espaces) : " + relative);
        Path file = directory.resolve(relative).normalize();
        // The normalized prefix check catches ".." segments, and the real-path check catches
        // symlinks that lead outside the directory.
        if (!file.startsWith(directory) || !Files.isRegularFile(file) || !file.toRealPath().startsWith(directory))
            throw new IOException("Fichier absent ou hors du dossier : " + relative);
        if (Files.size(file) > 32L * 1024L * 1024L) throw new IOException("Fichier superieur a 32 Mio : " + relative);
        return file;
    }

    public static void validatePng(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        // Requires the fixed PNG signature followed by a first chunk of length 13 with the
        // expected header type, whose next two ints are width and height.
        if (in.readLong() != 0x89504E470D0A1A0AL || in.readInt() != 13 || in.readInt() != 0x49484452)
            throw new IOException("Texture PNG attendue");
        int width = in.readInt();
        int height = in.readInt();
        if (width < 1 || height < 1 || width > 8192 || height > 8192)
            throw new IOException("Texture : dimensions entre 1 et 8192 pixels");
    }

    /**
     * The fallback applies only when the key is absent; a present key is converted by Gson and may
     * throw.
     */
    private static String text(JsonObject o, String key, String fallback) {
        return o.has(key) ? o.get(key).getAsString() : fallback;
    }

    /**
     * Bounds are inclusive, and NaN or infinite values are rejected; an absent key is validated
     * through its fallback.
     */
    private static float num(JsonObject o, String key, float fallback,
                              float min, float max) throws IOException {
        float value = o.has(key) ? o.get(key).getAsFloat() : fallback;
        if (!Float.isFinite(value) || value < min || value > max)
            throw new IOException(key + " doit etre compris entre " + min + " et " + max);
        return value;
    }
}
