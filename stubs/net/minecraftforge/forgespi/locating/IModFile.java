// Stand-in for the host (Forge): a loaded mod file (here: its classpath root folder).
package net.minecraftforge.forgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    Path findResource(String... path);
}
