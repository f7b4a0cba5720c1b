/*
 * Registers the vehicle, prop and ragdoll entity types with a Forge deferred register and provides
 * server-side spawn helpers for them. Each helper creates the entity, sets its definition id and
 * position, then adds it to the level and returns it. A helper returns null on the client branch
 * or when the type yields no entity. Setting the id before adding matters because PhysicsEntity
 * rejects a definition change once its body is registered.
 */
package DA.daphysix.entity;

import DA.daphysix.Daphysix;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Entity type registrations and thin helpers that spawn server physics entities from a definition id. */
public final class SpawnHelper {

    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, Daphysix.MODID);
    /**
     * All three types use MobCategory.MISC and differ only in the numbers passed to their
     * builders.
     */
    public static final RegistryObject<EntityType<VehicleEntity>> VEHICLE = ENTITY_TYPES.register("vehicle",
            () -> EntityType.Builder.<VehicleEntity>m_20704_(VehicleEntity::new, MobCategory.MISC).m_20699_(2.0f, 1.5f).m_20702_(10).m_20717_(3).m_20712_("vehicle"));
    public static final RegistryObject<EntityType<PropEntity>> PROP = ENTITY_TYPES.register("prop",
            () -> EntityType.Builder.<PropEntity>m_20704_(PropEntity::new, MobCategory.MISC).m_20699_(1.0f, 1.0f).m_20702_(8).m_20717_(5).m_20712_("prop"));
    public static final RegistryObject<EntityType<RagdollEntity>> RAGDOLL = ENTITY_TYPES.register("ragdoll",
            () -> EntityType.Builder.<RagdollEntity>m_20704_(RagdollEntity::new, MobCategory.MISC).m_20699_(0.8f, 1.8f).m_20702_(8).m_20717_(3).m_20712_("ragdoll"));

    private SpawnHelper() {}

    public static VehicleEntity spawnVehicle(Level level, ResourceLocation id, double x, double y, double z, float yaw) {
        // Only a non-client level spawns anything; callers must handle a null result.
        if (level.f_46443_) return null;
        VehicleEntity e = VEHICLE.get().m_20615_(level);
        if (e == null) return null;
        // The id and position are set before m_7967_ adds the entity, so the first server m_8119_
        // reads them when it registers the body.
        e.setDefinitionId(id); e.m_7678_(x, y, z, yaw, 0); level.m_7967_(e); return e;
    }

    public static PropEntity spawnProp(Level level, ResourceLocation id, double x, double y, double z) {
        if (level.f_46443_) return null;
        PropEntity e = PROP.get().m_20615_(level);
        if (e == null) return null;
        // With no yaw parameter, both angle arguments are passed as 0.
        e.setDefinitionId(id); e.m_7678_(x, y, z, 0, 0); level.m_7967_(e); return e;
    }

    public static RagdollEntity spawnRagdoll(Level level, ResourceLocation id, double x, double y, double z) {
        if (level.f_46443_) return null;
        RagdollEntity e = RAGDOLL.get().m_20615_(level);
        if (e == null) return null;
        // Same order as the other helpers: definition, then position, then adding to the level.
        e.setDefinitionId(id); e.m_7678_(x, y, z, 0, 0); level.m_7967_(e); return e;
    }
}
