/*
 * Turns each armor definition in CustomRegistries.ARMORS into a queued armor item with its own
 * armor material. registerAll builds the material eagerly and queues a supplier on ARMOR_ITEMS
 * that creates the item and records it in DEFS_BY_ITEM, while REGISTERED keeps the RegistryObject
 * keyed by the definition id. The material derives per-piece defense from the definition's defense
 * and per-piece durability from vanilla-style base values scaled by the definition's durability.
 */
package DA.daphysix.item;

import DA.daphysix.Daphysix;
import DA.daphysix.api.ArmorDef;
import DA.daphysix.registry.CustomRegistries;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class CustomArmorItem extends ArmorItem {

    public static final DeferredRegister<Item> ARMOR_ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, Daphysix.MODID);

    public static final Map<ResourceLocation, RegistryObject<Item>> REGISTERED = new HashMap<>();
    /**
     * Filled only when a queued supplier runs and the item is actually created, not during
     * registerAll.
     */
    public static final Map<Item, ArmorDef> DEFS_BY_ITEM = new HashMap<>();

    private final ArmorDef def;

    public CustomArmorItem(ArmorMaterial mat, ArmorDef def, EquipmentSlot slot, Item.Properties props) {
        // def.durability is also applied to the item properties, separately from the material's
        // per-type durability.
        super(mat, resolveType(slot), props.m_41503_(def.durability));
        this.def = def;
    }

    public ArmorDef def() {
        return def;
    }

    /**
     * Mapping EquipmentSlot → ArmorItem.Type. ArmorItem requires a Type upon construction;
     * slots without a matching type fall back to chestplate.
     */
    private static ArmorItem.Type resolveType(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD  -> ArmorItem.Type.HELMET;
            case CHEST -> ArmorItem.Type.CHESTPLATE;
            case LEGS  -> ArmorItem.Type.LEGGINGS;
            case FEET  -> ArmorItem.Type.BOOTS;
            // Slots such as MAINHAND and OFFHAND end up here.
            default    -> ArmorItem.Type.CHESTPLATE;
        };
    }

    public static void registerAll() {
        for (Map.Entry<ResourceLocation, ArmorDef> entry : CustomRegistries.ARMORS.all()) {
            ResourceLocation id = entry.getKey();
            ArmorDef def = entry.getValue();
            ArmorMaterial material = makeMaterial(id, def);
            // The item is registered under the id's path alone, within this mod's namespace.
            RegistryObject<Item> ro = ARMOR_ITEMS.register(id.m_135815_(), () -> {
                CustomArmorItem item = new CustomArmorItem(material, def, def.slot.vanilla, new Item.Properties());
                DEFS_BY_ITEM.put(item, def);
                return item;
            });
            REGISTERED.put(id, ro);
        }
    }

    // Per-type durability is the vanilla base scaled by durability / 10 (at least 5);
    // per-type defense is derived from the definition's defense value.
    private static ArmorMaterial makeMaterial(ResourceLocation id, ArmorDef def) {
        EnumMap<ArmorItem.Type, Integer> defMap = new EnumMap<>(ArmorItem.Type.class);
        // With defense 3: helmet 3, chestplate 6, leggings round(4.5) = 5, boots 3; a defense of 0
        // or less gives 1 for each piece.
        defMap.put(ArmorItem.Type.HELMET,     Math.max(1, def.defense));
        defMap.put(ArmorItem.Type.CHESTPLATE, Math.max(1, def.defense * 2));
        defMap.put(ArmorItem.Type.LEGGINGS,   Math.max(1, (int) Math.round(def.defense * 1.5)));
        defMap.put(ArmorItem.Type.BOOTS,      Math.max(1, def.defense));

        final String name = "daphysix:" + id.m_135815_();
        // With durability 250 the multiplier is 25, giving a chestplate 25 x 16 = 400; any
        // durability below 50 gives the minimum of 5.
        final int durabilityMultiplier = Math.max(5, def.durability / 10);

        return new ArmorMaterial() {
            @Override
            public int m_266425_(ArmorItem.Type type) {
                return durabilityMultiplier * vanillaDurabilityBase(type);
            }

            @Override
            public int m_7366_(ArmorItem.Type type) {
                // All four types are filled above, so def.defense is only a fallback for a type
                // that has no entry.
                return defMap.getOrDefault(type, def.defense);
            }

            @Override public int m_6646_() { return 12; }

            @Override public SoundEvent m_7344_() { return SoundEvents.f_11677_; }

            @Override public Ingredient m_6230_() { return Ingredient.f_43901_; }

            @Override public String m_6082_() { return name; }

            // Toughness comes from the definition; the other material values are fixed constants.
            @Override public float m_6651_()        { return def.toughness; }

            @Override public float m_6649_() { return 0f; }
        };
    }

    private static int vanillaDurabilityBase(ArmorItem.Type type) {
        // Covers all four ArmorItem.Type constants, so the switch needs no default.
        return switch (type) {
            case HELMET     -> 11;
            case CHESTPLATE -> 16;
            case LEGGINGS   -> 15;
            case BOOTS      -> 13;
        };
    }

}
