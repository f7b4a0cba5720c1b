/*
 * Tests library model reading: each case writes a one-vertex OBJ, plus an optional JSON manifest,
 * into a temporary models/ folder and calls ModelPack.readLibrary, expecting defaults for valid
 * input and an IOException for invalid input. The PNG checks call validatePng directly on raw
 * bytes.
 */
package DA.daphysix.packs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Contrôles d'un modèle de la bibliothèque : id, type, nombres, texture, PNG. */
class ModelPackTest {
    @TempDir Path root;

    /**
     * A null json writes no manifest, so readLibrary falls back to its defaults.
     */
    private ModelPack read(String id, String json) throws IOException {
        Files.createDirectories(root.resolve("models"));
        Files.createDirectories(root.resolve("textures"));
        Path obj = root.resolve("models/" + id + ".obj");
        Files.writeString(obj, "v 0 0 0\n");
        if (json != null) Files.writeString(root.resolve("models/" + id + ".json"), json);
        return ModelPack.readLibrary(root, obj);
    }

    @Test
    void defaultsAndTextureByName() throws Exception {
        Files.createDirectories(root.resolve("textures"));
        Files.write(root.resolve("textures/roue.png"), new byte[]{1});
        // Without a manifest, the texture is found by id, and type and mass default to prop and
        // 20.
        ModelPack p = read("roue", null);
        assertEquals("prop", p.type);
        assertEquals("textures/roue.png", p.texture);
        assertEquals(20f, p.mass);
        assertEquals("vehicle", read("auto", "{\"type\":\"vehicle\",\"seats\":2}").type);
    }

    @Test
    void invalidManifestsAreRefused() {
        // An upper-case id fails on its own. Each later case has one bad field: an unknown type, a
        // huge scale, fractional seats, another model file, a texture path with "..", an absent
        // texture, or a non-object root.
        assertThrows(IOException.class, () -> read("Majuscule", null));
        assertThrows(IOException.class, () -> read("a", "{\"type\":\"avion\"}"));
        assertThrows(IOException.class, () -> read("b", "{\"scale\":1000}"));
        assertThrows(IOException.class, () -> read("c", "{\"seats\":1.5}"));
        assertThrows(IOException.class, () -> read("d", "{\"model\":\"autre.obj\"}"));
        assertThrows(IOException.class, () -> read("e", "{\"texture\":\"../x.png\"}"));
        assertThrows(IOException.class, () -> read("f", "{\"texture\":\"absente.png\"}"));
        assertThrows(IOException.class, () -> read("g", "[1]"));
    }

    @Test
    void pngHeaderIsChecked() throws Exception {
        // The path is relative, so the test must run from the project root.
        byte[] ok = Files.readAllBytes(Path.of("src/main/resources/assets/daphysix/textures/custom/crate.png"));
        ModelPack.validatePng(new ByteArrayInputStream(ok));
        assertThrows(IOException.class, () -> ModelPack.validatePng(new ByteArrayInputStream("GIF89a....12345678".getBytes())));
        byte[] huge = ok.clone();
        // The width sits at bytes 16 to 19, after the 8-byte signature and the IHDR length and
        // type. Writing 0x7f here makes the width at least 0x7f000000.
        huge[16] = 0x7f; // largeur énorme
        assertTrue(assertThrows(IOException.class, () -> ModelPack.validatePng(new ByteArrayInputStream(huge)))
                .getMessage().contains("8192"));
    }
}
