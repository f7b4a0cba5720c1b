package DA.daphysix.model;

import DA.daphysix.Config;
import DA.daphysix.client.ClientModels;

import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.resources.ResourceLocation;

/**
 * Cache des modèles OBJ, un seau côté client et un seau côté serveur.
 */
public final class ModelCache {

    /**
     * Both maps store Optional.empty for failed loads, so a missing model is not retried until its
     * bucket is cleared.
     */
    private static final ConcurrentMap<ResourceLocation, Optional<ObjModel>> CLIENT =
            new ConcurrentHashMap<>();
    private static final ConcurrentMap<ResourceLocation, Optional<ObjModel>> SERVER =
            new ConcurrentHashMap<>();

    /** Côté client uniquement. */
    public static Optional<ObjModel> get(ResourceLocation id) {
        if (!Config.cacheModels) {
            return ClientModels.load(id);
        }
        return CLIENT.computeIfAbsent(id, ClientModels::load);
    }

    /** Géométrie seule, sans aucun accès à l'API graphique. */
    public static Optional<ObjModel> getServer(ResourceLocation id) {
        // A null ResourceManager makes the loader scan mod files instead. invalidate never clears
        // this bucket.
        return SERVER.computeIfAbsent(id, key -> ObjLoader.load(null, key));
    }

    /** Vide le cache client. */
    public static void invalidate() {
        CLIENT.clear();
    }

}
