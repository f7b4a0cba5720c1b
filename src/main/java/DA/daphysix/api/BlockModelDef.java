package DA.daphysix.api;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.SoundType;

/**
 * Définition d'un MODÈLE DE BLOC : un pack lui associe un modèle et l'enregistre
 * via {@link DaphysixAPI#registerBlockModel}.
 */
public final class BlockModelDef {
    /** Modèle OBJ statique. */
    public final ResourceLocation model;
    /** Échelle de la géométrie rendue. */
    public final float scale;
    /** Dureté de minage. */
    public final float hardness;
    /** Résistance à l'explosion. */
    public final float resistance;
    /** Type de son du bloc. */
    public final SoundType soundType;
    /** Hauteur de la collision (en blocs, 0.0625..1.0). */
    public final float collisionHeight;
    /** Niveau d'émission lumineuse (0..15). */
    public final int lightLevel;

    /**
     * Only model is required. Hardness, resistance and soundType are stored as given, so
     * soundType(null) leaves a null field.
     */
    private BlockModelDef(Builder b) {
        this.model = Objects.requireNonNull(b.model, "model is required");
        this.scale = b.scale;
        this.hardness = b.hardness;
        this.resistance = b.resistance;
        this.soundType = b.soundType;
        this.collisionHeight = b.collisionHeight;
        this.lightLevel = b.lightLevel;
    }

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private ResourceLocation model;
        private float scale = 1f;
        private float hardness = 1.5f;
        private float resistance = 6f;
        private SoundType soundType = SoundType.f_56742_;
        private float collisionHeight = 1f;
        private int lightLevel = 0;

        public Builder model(ResourceLocation v) { this.model = v; return this; }
        public Builder scale(float v) { this.scale = v; return this; }
        public Builder hardness(float v) { this.hardness = v; return this; }
        public Builder resistance(float v) { this.resistance = v; return this; }
        public Builder soundType(SoundType v) { this.soundType = v; return this; }
        /**
         * Clamped to between one sixteenth of a block and a full block. For example, 0.01 becomes
         * 0.0625 and 1.5 becomes 1.
         */
        public Builder collisionHeight(float v) { this.collisionHeight = Math.max(0.0625f, Math.min(1f, v)); return this; }
        /**
         * Clamped to the light range. For example, -3 becomes 0 and 20 becomes 15.
         */
        public Builder lightLevel(int v) { this.lightLevel = Math.max(0, Math.min(15, v)); return this; }

        public BlockModelDef build() { return new BlockModelDef(this); }
    }
}
