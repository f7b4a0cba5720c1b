/*
 * Mod entry point that wires everything during construction: the entity, block, block item, block
 * entity type and armor item registers go onto the mod event bus, the instance subscribes itself,
 * then demo content, external models from the game directory's models folder and the network
 * channel are set up. When NewRegistryEvent arrives, blocks and armor items are built from the
 * registered definitions and only then are the custom registries frozen.
 */
package DA.daphysix;

import DA.daphysix.block.CustomModelBlock;
import DA.daphysix.entity.SpawnHelper;
import DA.daphysix.item.CustomArmorItem;
import DA.daphysix.network.DaphysixNetwork;
import DA.daphysix.packs.ExternalModels;
import DA.daphysix.registry.CustomRegistries;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.NewRegistryEvent;

/** Point d'entrée du mod : registres, contenu de démonstration, modèles externes et réseau. */
@Mod(Daphysix.MODID)
public final class Daphysix {
    public static final String MODID = "daphysix";

    public Daphysix() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        SpawnHelper.ENTITY_TYPES.register(bus);
        CustomModelBlock.BLOCKS.register(bus);
        CustomModelBlock.BLOCK_ITEMS.register(bus);
        CustomModelBlock.BE_TYPES.register(bus);
        CustomArmorItem.ARMOR_ITEMS.register(bus);
        // Registers the instance, not the class, because onNewRegistry is an instance method.
        bus.register(this);
        DemoContent.register();
        ExternalModels.load(FMLPaths.GAMEDIR.get().resolve("models"));
        DaphysixNetwork.register();
    }

    /** Tous les mods sont construits : blocs et armures des définitions, puis registres figés. */
    @SubscribeEvent
    public void onNewRegistry(NewRegistryEvent event) {
        // Building blocks and armor before freezeAll means definitions that other mods registered
        // from their own constructors are included.
        CustomModelBlock.registerAll();
        CustomArmorItem.registerAll();
        CustomRegistries.freezeAll();
    }

    /**
     * Builds an id in this mod's namespace, e.g. id("crate") gives daphysix:crate.
     */
    public static ResourceLocation id(String path) {
        return new ResourceLocation(MODID, path);
    }
}
