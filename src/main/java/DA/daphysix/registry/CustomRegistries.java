/*
 * Holds one shared CustomRegistry per definition kind, each with its own name for error messages,
 * and freezes them together so that later register calls on any of the five throw.
 */
package DA.daphysix.registry;

import DA.daphysix.api.ArmorDef;
import DA.daphysix.api.BlockModelDef;
import DA.daphysix.api.PropDef;
import DA.daphysix.api.RagdollDef;
import DA.daphysix.api.VehicleDef;

/** Namespace all API registries. */
public final class CustomRegistries {
    public static final CustomRegistry<VehicleDef>     VEHICLES     = new CustomRegistry<>("vehicles");
    public static final CustomRegistry<PropDef>        PROPS        = new CustomRegistry<>("props");
    public static final CustomRegistry<RagdollDef>     RAGDOLLS     = new CustomRegistry<>("ragdolls");
    public static final CustomRegistry<BlockModelDef>  BLOCK_MODELS = new CustomRegistry<>("block_models");
    public static final CustomRegistry<ArmorDef>       ARMORS       = new CustomRegistry<>("armors");

    private CustomRegistries() {
    }

    /** Freeze every registry. */
    public static void freezeAll() {
        // The freeze order does not matter, since each call only sets that registry's own flag and
        // a frozen registry stays frozen.
        VEHICLES.freeze();
        PROPS.freeze();
        RAGDOLLS.freeze();
        BLOCK_MODELS.freeze();
        ARMORS.freeze();
    }
}
