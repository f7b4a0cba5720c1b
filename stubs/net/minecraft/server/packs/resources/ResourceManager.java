// Stand-in for the host (Minecraft): finds assets/<namespace>/<path> in the loaded mods' files.
package net.minecraft.server.packs.resources;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModFileInfo;

public class ResourceManager {
    /** getResource. */
    public Optional<Resource> m_213713_(ResourceLocation id) {
        // Returns the first mod file holding it; Minecraft lets higher-priority packs override.
        for (IModFileInfo mod : ModList.get().getModFiles()) {
            Path file = mod.getFile().findResource("assets", id.m_135827_(), id.m_135815_());
            if (Files.isRegularFile(file)) return Optional.of(() -> Files.newInputStream(file));
        }
        return Optional.empty();
    }
}
