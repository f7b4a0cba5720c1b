/*
 * Packs model packs into a ZIP held in memory, unpacks such a ZIP into an empty folder, and
 * reassembles one that arrives in chunks. create() and extract() apply the same path rules through
 * validatePath, plus limits on file count and size. Receiver collects sequential chunks and checks
 * the total against a SHA-256 digest before returning the bytes.
 */
package DA.daphysix.packs;

import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class ModelBundle {
    /**
     * 64 MiB, the cap on the archive and on the total of uncompressed file bytes.
     */
    public static final int MAX_BYTES = 64 * 1024 * 1024;
    public static final int MAX_FILES = 2048;
    /**
     * 24 KiB, the largest chunk Receiver.append accepts.
     */
    public static final int CHUNK_BYTES = 24 * 1024;

    private ModelBundle() {
    }

    public static byte[] hash(byte[] bytes) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each pack gives a "model.json" holding its settings, then every recorded asset under
     * "<id>/<path>".
     */
    public static byte[] create(Collection<ModelPack> packs, Map<String, Set<String>> assets) throws IOException {
        if (packs.size() > 256) throw new IOException("Maximum 256 modeles pour le transfert");
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // totals[0] counts data bytes written so far and totals[1] counts entries; both are shared
        // across all packs.
        int[] totals = {0, 0};
        try (ZipOutputStream zip = new ZipOutputStream(buffer)) {
            for (ModelPack p : packs) {
                JsonObject json = new JsonObject();
                json.addProperty("name", p.name);
                json.addProperty("type", p.type);
                json.addProperty("model", p.model);
                json.addProperty("texture", p.texture);
                json.addProperty("scale", p.scale);
                json.addProperty("mass", p.mass);
                json.addProperty("friction", p.friction);
                json.addProperty("restitution", p.restitution);
                json.addProperty("persistent", p.persistent);
                json.addProperty("maxSpeed", p.maxSpeed);
                json.addProperty("acceleration", p.acceleration);
                json.addProperty("turnRate", p.turnRate);
                json.addProperty("seats", p.seats);
                put(zip, p.id + "/model.json", json.toString().getBytes(StandardCharsets.UTF_8), totals);
                // A TreeSet writes the assets in sorted order.
                for (String asset : new TreeSet<>(assets.getOrDefault(p.id, Set.of()))) {
                    Path file = p.asset(asset);
                    // Checks the size on disk before reading, so a file too large is never loaded
                    // into memory.
                    if (Files.size(file) > MAX_BYTES - totals[0])
                        throw new IOException("Modeles : limite de 64 Mio depassee");
                    put(zip, p.id + "/" + asset, Files.readAllBytes(file), totals);
                }
            }
        }
        // The limits in put() apply to uncompressed data, and this applies the same cap to the
        // finished archive.
        if (buffer.size() > MAX_BYTES) throw new IOException("Archive : limite de 64 Mio depassee");
        return buffer.toByteArray();
    }

    private static void put(ZipOutputStream zip, String path, byte[] data, int[] totals) throws IOException {
        validatePath(path);
        // Counts the entry before checking; the 2049th entry fails even when it is empty.
        if (++totals[1] > MAX_FILES || data.length > MAX_BYTES - totals[0])
            throw new IOException("Bibliotheque trop volumineuse");
        totals[0] += data.length;
        zip.putNextEntry(new ZipEntry(path));
        zip.write(data);
        zip.closeEntry();
    }

    /**
     * Allows only lowercase letters, digits, '_', '.', '/' and '-', up to 240 characters, with no
     * empty, "." or ".." segment. For example, "crate/model.obj" passes and "Crate/model.obj"
     * fails on the capital letter.
     */
    private static void validatePath(String path) throws IOException {
        if (!path.matches("[a-z0-9_./-]+") || path.startsWith("/") || path.length() > 240
                || path.contains("//")) throw new IOException("Chemin d'archive invalide");
        for (String part : path.split("/")) {
            if (part.equals("..") || part.equals(".") || part.isEmpty())
                throw new IOException("Chemin hors du cache");
        }
        if (!path.endsWith(".obj") && !path.endsWith(".mtl") && !path.endsWith(".png")
                && !path.endsWith("/model.json")) throw new IOException("Type de fichier interdit dans les modeles");
    }

    /**
     * Needs destination to exist and be empty; each file is created with CREATE_NEW, so a name
     * that appears twice cannot overwrite.
     */
    public static void extract(byte[] bytes, Path destination) throws IOException {
        if (bytes.length > MAX_BYTES) throw new IOException("Archive trop volumineuse");
        Path root = destination.toRealPath();
        try (Stream<Path> list = Files.list(root)) {
            if (list.findAny().isPresent()) throw new IOException("Cache temporaire non vide");
        }
        int total = 0;
        int count = 0;
        Set<String> seen = new HashSet<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes))) {
            ZipEntry entry;
            byte[] block = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                String name = entry.getName();
                validatePath(name);
                // Directory entries, more than 2048 entries, or a repeated name reject the whole
                // archive.
                if (entry.isDirectory() || ++count > MAX_FILES || !seen.add(name))
                    throw new IOException("Archive invalide ou trop de fichiers");
                Path file = root.resolve(name).normalize();
                // A second check after resolving against the real root, on top of the segment
                // rules in validatePath.
                if (!file.startsWith(root)) throw new IOException("Chemin hors du cache");
                Files.createDirectories(file.getParent());
                int size = 0;
                try (OutputStream out = Files.newOutputStream(file, StandardOpenOption.CREATE_NEW)) {
                    int n;
                    while ((n = zip.read(block)) != -1) {
                        size += n;
                        total += n;
                        // Counts bytes as they are decompressed: at most 32 MiB per file and 64
                        // MiB in all, whatever sizes the entries declare.
                        if (size > 32 * 1024 * 1024 || total > MAX_BYTES)
                            throw new IOException("Archive decompressee trop volumineuse");
                        out.write(block, 0, n);
                    }
                }
            }
        }
        // Needs the archive to be at least 22 bytes and to begin with "PK".
        if (bytes.length < 22 || bytes[0] != 'P' || bytes[1] != 'K')
            throw new IOException("Archive ZIP attendue");
    }

    public static final class Receiver {
        private final byte[] bytes;
        private final byte[] digest;
        private int position;

        /**
         * The digest must be 32 bytes, the size of a SHA-256 hash.
         */
        public Receiver(int length, byte[] digest) throws IOException {
            if (length < 22 || length > MAX_BYTES || digest.length != 32)
                throw new IOException("Taille de transfert invalide");
            bytes = new byte[length];
            this.digest = digest.clone();
        }

        public void append(int offset, byte[] part) throws IOException {
            // Chunks must arrive in order with no gap or overlap. For example, 50000 bytes arrive
            // as 24576 at offset 0, 24576 at offset 24576, then 848 at offset 49152.
            if (offset != position || part.length < 1 || part.length > CHUNK_BYTES
                    || part.length > bytes.length - position)
                throw new IOException("Fragment de transfert invalide");
            System.arraycopy(part, 0, bytes, position, part.length);
            position += part.length;
        }

        public byte[] finish() throws IOException {
            // Succeeds only when every byte has arrived and the SHA-256 of the data matches the
            // digest given at construction.
            if (position != bytes.length || !MessageDigest.isEqual(digest, hash(bytes)))
                throw new IOException("Transfert incomplet ou corrompu");
            return bytes;
        }
    }
}
