package DA.daphysix;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import standin.Console;
import standin.Host;

/** Le jeu de test : l'hôte charge le mod une fois par JVM, dans un dossier de jeu temporaire. */
final class Game {
    static final Path DIR;
    static final Host HOST;
    private static final List<String> OUT = new ArrayList<>();
    private static final Console CONSOLE;

    static {
        try {
            DIR = Files.createTempDirectory("daphysix-game-");
            Files.createDirectories(DIR.resolve("models/models"));
            Files.writeString(DIR.resolve("models/models/casse.obj"), "v 0 0 0\nv 1 0 0\nf 1 2 9\n");
            Path legacy = Files.createDirectories(DIR.resolve("daphysix/models/vieux"));
            Files.copy(Path.of("src/main/resources/assets/daphysix/objects/crate.obj"), legacy.resolve("vieux.obj"));
            Files.writeString(legacy.resolve("model.json"), "{\"type\": \"static\", \"name\": \"Vieux\"}");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Host.loadMods(DIR);
        HOST = new Host(OUT::add);
        HOST.startServer();
        CONSOLE = new Console(HOST, OUT::add);
    }

    private Game() {}

    /** Lance des lignes de console ; rend ce qu'elles ont affiché. */
    static synchronized List<String> run(String... lines) {
        OUT.clear();
        for (String line : lines) CONSOLE.run(line);
        return List.copyOf(OUT);
    }
}
