package DA.daphysix.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Définition d'un RAGDOLL : des solides (os) reliés par des joints. Chaque os est
 * associé à un groupe de maillage de l'OBJ.
 *
 * Exemple de squelette (torse + tête + 2 bras) :
 * <pre>{@code
 * RagdollDef.builder().model(new ResourceLocation("mypack", "objects/ragdoll.obj"))
 *     .bone("torso", "torso",  0f, 0f, 0f,   0.25f, 0.35f, 0.15f, 10f)
 *     .bone("head",  "head",   0f, 0.65f, 0f, 0.15f, 0.15f, 0.15f, 4f)
 *     .bone("arm_l", "arm_l", -0.45f, 0.2f, 0f, 0.1f, 0.3f, 0.1f, 3f)
 *     .bone("arm_r", "arm_r",  0.45f, 0.2f, 0f, 0.1f, 0.3f, 0.1f, 3f)
 *     .joint("torso", "head",  0.5f, 0.8f)
 *     .joint("torso", "arm_l", 0.5f, 0.5f)
 *     .joint("torso", "arm_r", 0.5f, 0.5f)
 *     .build();
 * }</pre>
 */
public final class RagdollDef {
    /** Un os : un solide étiqueté + un groupe de maillage de l'OBJ. */
    public static final class Bone {
        public final String name;
        /**
         * Never validated: it may be null or shared by several bones.
         */
        public final String meshGroup;
        /** Offset local. */
        public final float[] offset;
        /** Demi-tailles de la boîte de collision. */
        public final float[] halfExtents;
        public final float mass;

        /**
         * Both arrays are cloned so later writes to the caller's arrays do not reach this bone.
         * Their lengths are not checked; the builder always passes three values.
         */
        public Bone(String name, String meshGroup, float[] offset, float[] halfExtents, float mass) {
            this.name = name; this.meshGroup = meshGroup;
            this.offset = offset.clone(); this.halfExtents = halfExtents.clone(); this.mass = mass;
        }
    }

    /** Joint de distance à ressort entre deux os. */
    public static final class Joint {
        public final String boneA, boneB;
        public final float restLength;
        public final float stiffness;

        /**
         * Stiffness is clamped to 0..1 here. NaN survives the clamp and is rejected when the
         * ragdoll is built. Rest length is stored as given.
         */
        public Joint(String a, String b, float rest, float stiffness) {
            this.boneA = a; this.boneB = b; this.restLength = rest;
            this.stiffness = Math.max(0f, Math.min(1f, stiffness));
        }
    }

    public final ResourceLocation model;
    public final float scale;
    public final List<Bone> bones;
    public final List<Joint> joints;

    /**
     * Validation runs in this order: scale, bone count, bone names, per-bone mass, extents and
     * offsets, then joints. Joints are checked only after every bone is known, so a joint may name
     * a bone declared later in the builder.
     */
    private RagdollDef(Builder b) {
        DefinitionValidation.positive("scale", b.scale);
        // 256 bones are accepted; 257 throws.
        if (b.bones.size() > 256) throw new IllegalArgumentException("Maximum 256 ragdoll bones");
        Set<String> names = new HashSet<>();
        for (Bone bone : b.bones) {
            // Set.add returns false for a repeated name, so a second "torso" throws.
            if (bone.name == null || bone.name.isBlank() || !names.add(bone.name)) {
                throw new IllegalArgumentException("Invalid or duplicate bone name");
            }
            DefinitionValidation.positive("bone mass", bone.mass);
            for (float v : bone.halfExtents) DefinitionValidation.positive("bone half extent", v);
            for (float v : bone.offset) if (!Float.isFinite(v)) throw new IllegalArgumentException("Non-finite bone offset");
        }
        for (Joint joint : b.joints) {
            // A joint must link two different declared bones. A joint from a bone to itself is
            // rejected.
            if (!names.contains(joint.boneA) || !names.contains(joint.boneB) || joint.boneA.equals(joint.boneB)) {
                throw new IllegalArgumentException("Invalid joint bones");
            }
            DefinitionValidation.nonnegative("stiffness", joint.stiffness);
            DefinitionValidation.nonnegative("restLength", joint.restLength);
        }
        this.model = Objects.requireNonNull(b.model, "model is required");
        this.scale = b.scale;
        // Copies wrapped as read-only, so further builder calls never change a built definition.
        this.bones = Collections.unmodifiableList(new ArrayList<>(b.bones));
        this.joints = Collections.unmodifiableList(new ArrayList<>(b.joints));
        // Checked after the copy. An empty ragdoll with joints fails earlier on "Invalid joint
        // bones", and a null model fails before this check.
        if (this.bones.isEmpty()) throw new IllegalArgumentException("ragdoll needs at least one bone");
    }

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private ResourceLocation model;
        private float scale = 1f;
        private final List<Bone> bones = new ArrayList<>();
        private final List<Joint> joints = new ArrayList<>();

        public Builder model(ResourceLocation v) { this.model = v; return this; }
        public Builder scale(float v) { this.scale = v; return this; }

        public Builder bone(String name, String meshGroup, float ox, float oy, float oz,
                            float hx, float hy, float hz, float mass) {
            bones.add(new Bone(name, meshGroup, new float[]{ox, oy, oz}, new float[]{hx, hy, hz}, mass));
            return this;
        }

        public Builder joint(String a, String b, float restLength, float stiffness) {
            joints.add(new Joint(a, b, restLength, stiffness));
            return this;
        }

        public RagdollDef build() { return new RagdollDef(this); }
    }
}
