/*
 * Immutable vehicle definition built through its Builder, where every field except model has a
 * default. build() passes the builder to a private constructor. That constructor requires scale,
 * mass and maxSpeed to be finite and above zero, and allows acceleration, turnRate and friction to
 * be zero. It also requires a model, then copies all values.
 */
package DA.daphysix.api;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/**
 * Définition d'un VÉHICULE enregistrable dans l'API.
 */
public final class VehicleDef {
    /**
     * Required: the constructor throws NullPointerException if build() runs without model().
     */
    public final ResourceLocation model;
    /** Échelle de la géométrie rendue. */
    public final float scale;
    /** Masse. */
    public final float mass;
    /** Vitesse max. */
    public final float maxSpeed;
    /** Accélération appliquée lors du gaz/frein. */
    public final float acceleration;
    /** Vitesse de virage. */
    public final float turnRate;
    /** Friction/traînée horizontale. */
    public final float friction;
    /** Nombre de places (conducteur inclus, au moins 1). */
    public final int seats;
    /**
     * Defaults to true and is stored as given.
     */
    public final boolean rendersShadow;
    /** Donnée libre du créateur. */
    public final Object userData;

    private VehicleDef(Builder b) {
        // A value like mass(0f) passes the builder but fails here, because mass must be strictly
        // positive.
        DefinitionValidation.positive("scale", b.scale);
        DefinitionValidation.positive("mass", b.mass);
        DefinitionValidation.positive("maxSpeed", b.maxSpeed);
        DefinitionValidation.nonnegative("acceleration", b.acceleration);
        DefinitionValidation.nonnegative("turnRate", b.turnRate);
        DefinitionValidation.nonnegative("friction", b.friction);
        this.model = Objects.requireNonNull(b.model, "model is required");
        this.scale = b.scale;
        this.mass = b.mass;
        this.maxSpeed = b.maxSpeed;
        this.acceleration = b.acceleration;
        this.turnRate = b.turnRate;
        this.friction = b.friction;
        // Seats need no check here because the builder's setter already raised any value below 1.
        this.seats = b.seats;
        this.rendersShadow = b.rendersShadow;
        // userData is kept as the same reference, neither copied nor checked.
        this.userData = b.userData;
    }

    public static Builder builder() { return new Builder(); }

    /** Builder fluide — seul {@code model} est obligatoire, le reste a des valeurs par défaut. */
    public static final class Builder {
        private ResourceLocation model;
        private float scale = 1f;
        /**
         * A builder given only a model yields a vehicle of mass 1000 with one seat and a max speed
         * of 12.
         */
        private float mass = 1000f;
        private float maxSpeed = 12f;
        private float acceleration = 6f;
        private float turnRate = 1.8f;
        private float friction = 0.8f;
        private int seats = 1;
        private boolean rendersShadow = true;
        private Object userData;

        public Builder model(ResourceLocation v) { this.model = v; return this; }
        public Builder scale(float v) { this.scale = v; return this; }
        public Builder mass(float v) { this.mass = v; return this; }
        public Builder maxSpeed(float v) { this.maxSpeed = v; return this; }
        public Builder acceleration(float v) { this.acceleration = v; return this; }
        public Builder turnRate(float v) { this.turnRate = v; return this; }
        public Builder friction(float v) { this.friction = v; return this; }
        /**
         * Clamped at the setter: seats(0) or seats(-3) both store 1.
         */
        public Builder seats(int v) { this.seats = Math.max(1, v); return this; }
        public Builder rendersShadow(boolean v) { this.rendersShadow = v; return this; }
        public Builder userData(Object v) { this.userData = v; return this; }

        public VehicleDef build() { return new VehicleDef(this); }
    }
}
