/*
 * Builds the single game shared by all test classes. It creates a temporary folder seeded with
 * library files, loads the mods, starts a server, and sets up a console whose printed lines
 * collect in OUT. Tests call reset to restore ground, entities and players, run to execute console
 * lines and read their output, and last to find a physics entity by definition. run and reset are
 * synchronized because both clear and read the shared OUT list.
 */
package DA.daphysix;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import DA.daphysix.entity.PhysicsEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import standin.Console;
import standin.Host;

/** Le jeu de test : l'hôte charge le mod une fois par JVM, dans un dossier de jeu temporaire. */
final class Game {
    /**
     * Temporary game folder; tests read the library report, the copied textures and the session
     * cache below it.
     */
    static final Path DIR;
    static final Host HOST;
    /**
     * Holds every line printed by the host and the console; run clears it first, so it only keeps
     * the output of the current call.
     */
    private static final List<String> OUT = new ArrayList<>();
    private static final Console CONSOLE;

    static {
        try {
            DIR = Files.createTempDirectory("daphysix-game-");
            Files.createDirectories(DIR.resolve("models/models"));
            // The face names vertex 9 when only two exist, so the library must report casse.obj as
            // an unreadable OBJ.
            Files.writeString(DIR.resolve("models/models/casse.obj"), "v 0 0 0\nv 1 0 0\nf 1 2 9\n");
            // tache reuses the built-in crate geometry, but its texture is cut to the first 40
            // bytes of a PNG and cannot load.
            Files.copy(Path.of("src/main/resources/assets/daphysix/objects/crate.obj"), DIR.resolve("models/models/tache.obj"));
            Files.createDirectories(DIR.resolve("models/textures"));
            byte[] png = Files.readAllBytes(Path.of("src/main/resources/assets/daphysix/textures/custom/crate.png"));
            Files.write(DIR.resolve("models/textures/tache.png"), java.util.Arrays.copyOf(png, 40)); // en-tête seul
            // A pack in the daphysix/models folder whose model.json declares a static type; the
            // models command lists it as Vieux [static].
            Path legacy = Files.createDirectories(DIR.resolve("daphysix/models/vieux"));
            Files.copy(Path.of("src/main/resources/assets/daphysix/objects/crate.obj"), legacy.resolve("vieux.obj"));
            Files.writeString(legacy.resolve("model.json"), "{\"type\": \"static\", \"name\": \"Vieux\"}");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Mods must be loaded before the Host is built and its server started.
        Host.loadMods(DIR);
        HOST = new Host(OUT::add);
        HOST.startServer();
        CONSOLE = new Console(HOST, OUT::add);
    }

    private Game() {}

    /** Repart d'un sol intact, sans entité, le joueur à pied à son point de départ. */
    static synchronized void reset() {
        HOST.player.m_8127_();
        HOST.client.keys(0, 0, false);
        HOST.client.player.m_8127_();
        HOST.client.player.m_7678_(0.5, 0, 0.5, 0, 0);
        HOST.player.m_7678_(0.5, 0, 0.5, 0, 0);
        // Removes every entity except the host player, including extra players and vehicles left
        // by earlier tests.
        for (Entity e : HOST.level.entityList()) if (e != HOST.player) e.m_146870_();
        // Restores a 9 by 10 patch, x from -4 to 4 and z from -1 to 8, with stone at y = -1 and
        // air at y = 0; this undoes setblock changes such as the hole dug by the crate test.
        for (int x = -4; x < 5; x++) for (int z = -1; z < 9; z++) {
            HOST.setBlock(new BlockPos(x, -1, z), new ResourceLocation("minecraft:stone"));
            HOST.setBlock(new BlockPos(x, 0, z), new ResourceLocation("minecraft:air"));
        }
        // One tick lets the removals and block changes take effect before the test begins.
        run("tick");
    }

    /** La dernière entité physique de cette définition. */
    static PhysicsEntity last(String def) {
        // found is overwritten on each match, so the result is the matching entity that comes last
        // in entityList.
        PhysicsEntity found = null;
        for (Entity e : HOST.level.entityList())
            if (e instanceof PhysicsEntity p && new ResourceLocation(def).equals(p.getDefinitionId())) found = p;
        if (found == null) throw new AssertionError("No entity " + def);
        return found;
    }

    /** Lance des lignes de console ; rend ce qu'elles ont affiché. */
    static synchronized List<String> run(String... lines) {
        OUT.clear();
        for (String line : lines) CONSOLE.run(line);
        // Returns a copy, so the caller's list stays valid after the next run clears OUT.
        return List.copyOf(OUT);
    }
}
