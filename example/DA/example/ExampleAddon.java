package DA.example;

import DA.daphysix.api.ArmorDef;
import DA.daphysix.api.BlockModelDef;
import DA.daphysix.api.DaphysixAPI;
import DA.daphysix.api.PropDef;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.common.Mod;

/**
 * Exemple d'extension : un autre mod enregistre ses définitions via {@link DaphysixAPI},
 * pendant sa construction (les registres sont figés ensuite).
 */
@Mod("daphysix_exemple")
public final class ExampleAddon {
    private static final ResourceLocation CRATE = new ResourceLocation("daphysix", "objects/crate.obj");

    public ExampleAddon() {
        // Tonneau fragile : détruit après 10 points de dégâts.
        DaphysixAPI.registerProp(new ResourceLocation("daphysix_exemple", "tonneau"),
                PropDef.builder().model(CRATE).mass(15f).health(10f).build());
        // Socle : bloc à modèle, collision d'un demi-bloc, lumineux.
        DaphysixAPI.registerBlockModel(new ResourceLocation("daphysix_exemple", "socle"),
                BlockModelDef.builder().model(CRATE).scale(0.5f).collisionHeight(0.5f).lightLevel(7).build());
        // Casque : armure de tête.
        DaphysixAPI.registerArmor(new ResourceLocation("daphysix_exemple", "casque"),
                ArmorDef.builder().model(CRATE).slot(ArmorDef.Slot.HEAD).scale(0.6f).defense(3).durability(250).build());
    }
}
