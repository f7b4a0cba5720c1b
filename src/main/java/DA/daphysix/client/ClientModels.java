package DA.daphysix.client;

import DA.daphysix.model.ObjLoader;
import DA.daphysix.model.ObjModel;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

/** Shared model loading entry point for the client renderers. */
public final class ClientModels {

    /**
     * Uses the client's resource manager, so it is only usable on the client.
     */
    public static Optional<ObjModel> load(ResourceLocation id) {
        return ObjLoader.load(Minecraft.m_91087_().m_91098_(), id);
    }
}
