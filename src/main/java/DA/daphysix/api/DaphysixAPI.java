/*
 * Static facade over the mod's registries and spawning. The register methods store a definition
 * under an id in the matching CustomRegistries table. The spawn methods pass a level, a position
 * and an id straight to SpawnHelper and return whatever entity it produces. Vehicles are the only
 * kind spawned with a yaw.
 */
package DA.daphysix.api;

import DA.daphysix.entity.PropEntity;
import DA.daphysix.entity.RagdollEntity;
import DA.daphysix.entity.SpawnHelper;
import DA.daphysix.entity.VehicleEntity;
import DA.daphysix.registry.CustomRegistries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * Point d'entrée de l'API DAPhysiX : enregistrement des définitions et spawn
 * des entités physiques.
 *
 * <pre>{@code
 * DaphysixAPI.registerVehicle(new ResourceLocation("mypack", "tank"),
 *     VehicleDef.builder().model(new ResourceLocation("mypack", "objects/tank.obj"))
 *         .mass(2500).maxSpeed(18).seats(2).acceleration(5).turnRate(1.2f).build());
 * }</pre>
 */
public final class DaphysixAPI {
    /**
     * Private so the class is used only through its static methods.
     */
    private DaphysixAPI() {}

    // --- Enregistrements ----------------------------------------------------

    public static void registerVehicle(ResourceLocation id, VehicleDef def) {
        // No checks happen here; a VehicleDef has already passed its constructor's validation by
        // the time it exists.
        CustomRegistries.VEHICLES.register(id, def);
    }

    public static void registerProp(ResourceLocation id, PropDef def) {
        CustomRegistries.PROPS.register(id, def);
    }

    public static void registerRagdoll(ResourceLocation id, RagdollDef def) {
        CustomRegistries.RAGDOLLS.register(id, def);
    }

    // --- Spawn ----------------------------------------------------------------

    public static VehicleEntity spawnVehicle(Level level, ResourceLocation id, double x, double y, double z, float yaw) {
        // Delegates to the same SpawnHelper method the demo command calls.
        return SpawnHelper.spawnVehicle(level, id, x, y, z, yaw);
    }

    public static PropEntity spawnProp(Level level, ResourceLocation id, double x, double y, double z) {
        return SpawnHelper.spawnProp(level, id, x, y, z);
    }

    public static RagdollEntity spawnRagdoll(Level level, ResourceLocation id, double x, double y, double z) {
        return SpawnHelper.spawnRagdoll(level, id, x, y, z);
    }

    /** Enregistre un modèle de bloc. */
    public static void registerBlockModel(ResourceLocation id, BlockModelDef def) {
        // Block models and armours are only registered through this facade; it offers no spawn
        // method for them.
        CustomRegistries.BLOCK_MODELS.register(id, def);
    }

    /** Enregistre une armure physique (modèle + slot + stats). */
    public static void registerArmor(ResourceLocation id, ArmorDef def) {
        CustomRegistries.ARMORS.register(id, def);
    }
}
