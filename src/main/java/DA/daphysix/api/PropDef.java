/*
 * Immutable prop definition built through its Builder. The setters clamp restitution and friction
 * to 0..1 and health to at least 0. The private constructor then rejects a non-finite or
 * out-of-range number and a missing model before copying the fields.
 */
package DA.daphysix.api;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/** Définition d'un PROP : objet dynamique simple (caisse, barrique, rocher...). */
public final class PropDef {
    public final ResourceLocation model;
    public final float scale;
    /** Masse. */
    public final float mass;
    /** Rebond (0..1). */
    public final float restitution;
    /** Frottement (0..1). */
    public final float friction;
    /**
     * Defaults to false and is stored without further interpretation here.
     */
    public final boolean persistent;
    /** Points de vie maximum (jamais négatifs). */
    public final float maxHealth;

    private PropDef(Builder b) {
        // Validation runs before the model null check, so a bad number is reported as
        // IllegalArgumentException even when the model is also missing.
        DefinitionValidation.positive("scale", b.scale);
        // Mass may be exactly 0; only a negative or non-finite value fails.
        DefinitionValidation.nonnegative("mass", b.mass);
        DefinitionValidation.nonnegative("friction", b.friction);
        DefinitionValidation.nonnegative("restitution", b.restitution);
        DefinitionValidation.nonnegative("health", b.maxHealth);
        this.model = Objects.requireNonNull(b.model, "model is required");
        this.scale = b.scale;
        this.mass = b.mass;
        this.restitution = b.restitution;
        this.friction = b.friction;
        this.persistent = b.persistent;
        this.maxHealth = b.maxHealth;
    }

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private ResourceLocation model;
        private float scale = 1f;
        private float mass = 20f;
        private float restitution = 0.2f;
        private float friction = 0.6f;
        private boolean persistent = false;
        private float maxHealth = 0f;

        public Builder model(ResourceLocation v) { this.model = v; return this; }
        public Builder scale(float v) { this.scale = v; return this; }
        public Builder mass(float v) { this.mass = v; return this; }
        /**
         * NaN survives the clamp, because Math.min(1f, NaN) and then Math.max(0f, NaN) both yield
         * NaN, and the constructor's nonnegative check then rejects it; restitution(1.4f) becomes
         * 1.0.
         */
        public Builder restitution(float v) { this.restitution = Math.max(0f, Math.min(1f, v)); return this; }
        public Builder friction(float v) { this.friction = Math.max(0f, Math.min(1f, v)); return this; }
        public Builder persistent(boolean v) { this.persistent = v; return this; }
        /**
         * health(-5f) stores 0, the same as the default.
         */
        public Builder health(float v) { this.maxHealth = Math.max(0f, v); return this; }
        public PropDef build() { return new PropDef(this); }
    }
}
