/*
 * Checks ModelBundle end to end. An archive built from a library pack must extract back to the
 * same files and manifest, and extraction must refuse entries that leave the target folder or have
 * forbidden names. Receiver must rebuild an archive from chunks at given offsets, and finish only
 * when the length and digest match.
 */
package DA.daphysix.packs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Archive de la bibliothèque : création, extraction, réception par fragments. */
class ModelBundleTest {
    @TempDir Path dir;

    @Test
    void createThenExtractKeepsManifestAndAssets() throws Exception {
        Path lib = Files.createDirectories(dir.resolve("lib/models"));
        Files.writeString(lib.resolve("boite.obj"), "v 0 0 0\n");
        ModelPack p = ModelPack.readLibrary(dir.resolve("lib"), lib.resolve("boite.obj"));
        // The map lists, for each pack id, the files to put in the archive.
        byte[] zip = ModelBundle.create(List.of(p), Map.of("boite", Set.of("models/boite.obj")));
        Path out = Files.createDirectories(dir.resolve("out"));
        ModelBundle.extract(zip, out);
        assertEquals("v 0 0 0\n", Files.readString(out.resolve("boite/models/boite.obj")));
        // The manifest read back gives type prop for a pack made from a bare OBJ.
        assertEquals("prop", ModelPack.read(out.resolve("boite")).type);
        // Extraction needs an empty target, so a second extract into out throws.
        assertThrows(IOException.class, () -> ModelBundle.extract(zip, out)); // cache non vide
    }

    @Test
    void extractRefusesEscapingAndForbiddenEntries() throws Exception {
        // A parent path, a shell script and a . segment must each be refused.
        for (String name : List.of("../x.obj", "a/script.sh", "a/./b.obj")) {
            Path out = Files.createTempDirectory(dir, "x");
            assertThrows(IOException.class, () -> ModelBundle.extract(zipOf(name), out), name);
        }
    }

    @Test
    void receiverChecksOffsetsLengthAndDigest() throws Exception {
        byte[] data = zipOf("a/a.obj");
        // A receiver declared with length 10 is refused when it is built.
        assertThrows(IOException.class, () -> new ModelBundle.Receiver(10, ModelBundle.hash(data)));
        ModelBundle.Receiver r = new ModelBundle.Receiver(data.length, ModelBundle.hash(data));
        // Chunks must follow on from one another, so data at offset 5 before anything else is
        // refused.
        assertThrows(IOException.class, () -> r.append(5, new byte[]{1}));
        r.append(0, java.util.Arrays.copyOf(data, 10));
        // Finishing after only 10 bytes fails because the transfer is incomplete.
        assertThrows(IOException.class, r::finish);
        r.append(10, java.util.Arrays.copyOfRange(data, 10, data.length));
        assertArrayEquals(data, r.finish());
        byte[] other = data.clone();
        other[0] ^= 1;
        // One flipped bit at full length is accepted by append but fails the digest check at
        // finish.
        ModelBundle.Receiver bad = new ModelBundle.Receiver(data.length, ModelBundle.hash(data));
        bad.append(0, other);
        assertEquals("Transfert incomplet ou corrompu", assertThrows(IOException.class, bad::finish).getMessage());
    }

    private static byte[] zipOf(String name) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(buf)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(new byte[]{1, 2, 3});
            zip.closeEntry();
        }
        return buf.toByteArray();
    }
}
