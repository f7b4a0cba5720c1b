/*
 * Immutable armour definition assembled through a builder, for registration via
 * DaphysixAPI.registerArmor. The builder holds defaults and setter values, and build() hands them
 * to a private constructor. That constructor requires a model and slot and stores every other
 * value as given.
 */
package DA.daphysix.api;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;

/**
 * Définition d'une ARMURE PHYSIQUE : un pack y associe un modèle et l'enregistre
 * via {@link DaphysixAPI#registerArmor}.
 */
public final class ArmorDef {
    /**
     * Each constant carries the matching vanilla EquipmentSlot, so callers can convert without a
     * switch.
     */
    public enum Slot {
        HEAD(EquipmentSlot.HEAD),
        CHEST(EquipmentSlot.CHEST),
        LEGS(EquipmentSlot.LEGS),
        FEET(EquipmentSlot.FEET);
        public final EquipmentSlot vanilla;
        Slot(EquipmentSlot v) { this.vanilla = v; }
    }

    /** Modèle OBJ de la pièce. */
    public final ResourceLocation model;
    /** Emplacement d'équipement. */
    public final Slot slot;
    /** Échelle de la géométrie rendue. */
    public final float scale;
    /** Points de défense. */
    public final int defense;
    /**
     * Toughness is stored as given; neither the builder nor the constructor bounds it.
     */
    public final float toughness;
    /** Durabilité. */
    public final int durability;
    /** Décalage local de la pièce (x, y, z). */
    public final float[] anchorOffset;

    private ArmorDef(Builder b) {
        // Both requirements throw NullPointerException with the quoted message; slot can only be
        // null here if slot(null) was called, since the builder defaults it to CHEST.
        this.model = Objects.requireNonNull(b.model, "model is required");
        this.slot = Objects.requireNonNull(b.slot, "slot is required");
        this.scale = b.scale;
        this.defense = b.defense;
        this.toughness = b.toughness;
        this.durability = b.durability;
        // Cloned so the definition owns an array separate from the builder's.
        this.anchorOffset = b.anchorOffset.clone();
    }

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private ResourceLocation model;
        private Slot slot = Slot.CHEST;
        private float scale = 1f;
        private int defense = 2;
        private float toughness = 0f;
        private int durability = 200;
        private float[] anchorOffset = { 0f, 0f, 0f };

        public Builder model(ResourceLocation v) { this.model = v; return this; }
        public Builder slot(Slot v) { this.slot = v; return this; }
        public Builder scale(float v) { this.scale = v; return this; }
        public Builder defense(int v) { this.defense = v; return this; }
        public Builder toughness(float v) { this.toughness = v; return this; }
        public Builder durability(int v) { this.durability = v; return this; }
        public Builder anchorOffset(float x, float y, float z) { this.anchorOffset = new float[] { x, y, z }; return this; }

        public ArmorDef build() { return new ArmorDef(this); }
    }
}
