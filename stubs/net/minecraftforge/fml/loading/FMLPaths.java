// Stand-in for the host (Forge): game folders; the launcher sets the game folder.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR;

    private Path path = Path.of(".");

    public Path get() { return path; }

    public void set(Path p) { path = p.toAbsolutePath().normalize(); }
}
