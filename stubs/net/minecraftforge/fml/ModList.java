// Stand-in for the host (Forge): the loaded mods and their files.
package net.minecraftforge.fml;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.forgespi.language.IModFileInfo;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final List<IModFileInfo> files = new ArrayList<>();

    public static ModList get() { return INSTANCE; }

    /** Called by the loader for each mod it loads, with the folder that holds its resources. */
    public void add(String modId, Path root) {
        files.add(() -> path -> root.resolve(String.join("/", path)));
    }

    public List<IModFileInfo> getModFiles() { return List.copyOf(files); }
}
