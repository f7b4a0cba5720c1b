// Stand-in for the host (Minecraft): one resource file.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

@FunctionalInterface
public interface Resource {
    /** open. */
    InputStream m_215507_() throws IOException;
}
