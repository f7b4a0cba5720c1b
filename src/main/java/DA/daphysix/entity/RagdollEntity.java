/*
 * Ragdoll entity that extends the primary body into one box body per bone of a RagdollDef, joined
 * by hinge or cone constraints. The primary body serves as the first bone. buildSkeleton creates
 * the other bones once, relative to it: on the client when the definition arrives, and on the
 * server from m_8119_ after the superclass has registered the primary body. On the server, every
 * extra body is configured and added to the PhysicsWorld, and joints are queued with world.post.
 * On the client, the extra bodies are only ticked locally. Bone poses are saved under Bones and
 * restored by name when the server builds the skeleton.
 */
package DA.daphysix.entity;

import DA.daphysix.api.RagdollDef;
import DA.daphysix.physics.PhysicsWorld;
import DA.daphysix.physics.PhysicsWorlds;
import DA.daphysix.physics.Quat;
import DA.daphysix.physics.Ragdolls;
import DA.daphysix.physics.RigidBody;
import DA.daphysix.physics.Shapes;
import DA.daphysix.physics.Vec3f;
import DA.daphysix.registry.CustomRegistries;

import com.jme3.bullet.joints.Constraint;
import com.jme3.bullet.joints.PhysicsJoint;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import org.joml.Vector3f;

/**
 * Articulated ragdoll: one box body per bone joined by hinge or cone
 * constraints; on the server all bodies are stepped by the PhysicsWorld.
 */
public class RagdollEntity extends PhysicsEntity {

    private RagdollDef def;
    /**
     * Bone name to body in definition order; the first entry is the primary body itself.
     */
    public final Map<String, RigidBody> bones = new LinkedHashMap<>();
    /**
     * Every bone body except the primary, in definition order from index 1; m_7380_ pairs entry i
     * with bone i + 1.
     */
    public final List<RigidBody> extraBodies = new ArrayList<>();
    /**
     * Joints added to the physics space, kept so m_142687_ can remove them.
     */
    private final List<PhysicsJoint> joints = new ArrayList<>();
    /**
     * Ensures the skeleton is built at most once per entity.
     */
    private boolean built;
    /**
     * Empty until m_7378_ replaces it.
     */
    private ListTag savedBones = new ListTag(); //applied in buildSkeleton on the server.

    public RagdollEntity(EntityType<RagdollEntity> type, Level level) { super(type, level); }

    @Override protected void onDefinitionSet(ResourceLocation id) {
        this.def = CustomRegistries.RAGDOLLS.get(id).orElse(null);
        if (this.m_9236_().f_46443_) buildSkeleton();
    }

    @Override protected void configureBody() {
        // Without a RagdollDef the model or default shape path is used; with one, the primary body
        // is shaped as bone 0 and no model hull is built.
        if (this.def == null) { super.configureBody(); return; }
        configureBone(this.body, this.def.bones.get(0));
    }

    private void configureBone(RigidBody rb, RagdollDef.Bone bone) {
        // Box half extents are the bone's own, multiplied by def.scale.
        rb.setMass(bone.mass).setShape(Shapes.box(bone.halfExtents[0] * this.def.scale,
                bone.halfExtents[1] * this.def.scale, bone.halfExtents[2] * this.def.scale));
        rb.setFriction(0.8f).setRestitution(0.05f).setLinearDamping(0.15f).setAngularDamping(0.6f);
        // CCD uses half the smallest scaled half extent; extents of 0.2, 0.5 and 0.1 at scale 1
        // give 0.05.
        rb.enableCCD(0.05f, Math.min(bone.halfExtents[0], Math.min(bone.halfExtents[1],
                bone.halfExtents[2])) * this.def.scale * 0.5f);
    }

    private void buildSkeleton() {
        // Needs def. On the server it runs after super.m_8119_ has positioned the primary body, so
        // the offsets below start from that placed pose.
        if (this.built || this.def == null) return;
        this.built = true;

        RagdollDef.Bone first = this.def.bones.get(0);
        this.bones.put(first.name, this.body);
        // world stays null on the client, which skips configuring, restoring saved state,
        // registration and joints.
        PhysicsWorld world = this.m_9236_().f_46443_ ? null : PhysicsWorlds.of(this.m_9236_());

        for (int i = 1; i < this.def.bones.size(); i++) {
            RagdollDef.Bone bone = this.def.bones.get(i);
            RigidBody rb = new RigidBody();
            if (world != null) configureBone(rb, bone);
            // start bones in the same rotated local frame as the root
            Vector3f offset = this.body.rotation.toJoml().transform(new Vector3f(
                    (bone.offset[0] - first.offset[0]) * this.def.scale,
                    (bone.offset[1] - first.offset[1]) * this.def.scale,
                    (bone.offset[2] - first.offset[2]) * this.def.scale));
            // The bone's offset is taken relative to bone 0, scaled, and rotated by the root
            // rotation before being added to the root position. With bone 0 at (0,1,0), a bone at
            // (0,0.5,0), scale 1 and no rotation, the bone starts 0.5 below the root.
            rb.teleport(this.body.position.x + offset.x, this.body.position.y + offset.y, this.body.position.z + offset.z);
            rb.setRotation(this.body.rotation);
            // Extra bones copy the root's rotation and linear velocity, so a moving ragdoll starts
            // out moving as one piece.
            rb.setLinearVelocity(this.body.velocity);
            rb.despawnableWhenOverCap = false; // a ragdoll must stay whole
            // Saved entries are matched by position: entry i - 1 is used only if the list reaches
            // it and its Name equals this bone's, otherwise the computed pose stays.
            if (world != null && this.savedBones.size() >= i) {
                CompoundTag tag = this.savedBones.m_128728_(i - 1);
                if (tag.m_128461_("Name").equals(bone.name)) {
                    rb.teleport(tag.m_128457_("X"), tag.m_128457_("Y"), tag.m_128457_("Z"));
                    rb.setRotation(new Quat(tag.m_128457_("QX"), tag.m_128457_("QY"),
                            tag.m_128457_("QZ"), tag.m_128457_("QW")));
                    rb.setLinearVelocity(new Vec3f(tag.m_128457_("VX"), tag.m_128457_("VY"), tag.m_128457_("VZ")));
                    rb.setAngularVelocity(new Vec3f(tag.m_128457_("AX"), tag.m_128457_("AY"), tag.m_128457_("AZ")));
                }
            }
            // Captured after any restore, so interpolation starts from the final start pose.
            rb.capturePrev();
            this.bones.put(bone.name, rb);
            this.extraBodies.add(rb);
            if (world != null) world.addBody(rb);
        }

        // Joints are created in tasks queued with world.post. Each task quits if m_213877_ reports
        // true by then or if either bone is missing.
        if (world != null)
            for (RagdollDef.Joint j : this.def.joints)
                world.post(() -> {
                    if (m_213877_()) return;
                    RigidBody a = this.bones.get(j.boneA), b = this.bones.get(j.boneB);
                    if (a == null || b == null) return;
                    // The bones map check above has already confirmed both names exist in the
                    // definition.
                    RagdollDef.Bone ba = this.def.bones.stream().filter(x -> x.name.equals(j.boneA)).findFirst().orElseThrow();
                    RagdollDef.Bone bb = this.def.bones.stream().filter(x -> x.name.equals(j.boneB)).findFirst().orElseThrow();
                    // The pivot pa is half the scaled offset difference from bone A to bone B, and
                    // pb is its negation. With A at (0,1,0), B at (0,0,0) and scale 1, pa is
                    // (0,-0.5,0) and pb is (0,0.5,0).
                    Vec3f pa = new Vec3f((bb.offset[0] - ba.offset[0]) * this.def.scale * 0.5f,
                            (bb.offset[1] - ba.offset[1]) * this.def.scale * 0.5f,
                            (bb.offset[2] - ba.offset[2]) * this.def.scale * 0.5f);
                    Vec3f pb = new Vec3f(-pa.x, -pa.y, -pa.z);
                    // Stiffness below 0.3 gives a hinge about x limited to ±1.2 radians. Otherwise
                    // it gives a cone whose first two limits are 60·(1 − s) + 10 degrees and whose
                    // third is 30·(1 − s) + 5 degrees, so s = 0.5 yields 40, 40 and 20 degrees.
                    PhysicsJoint joint = j.stiffness < 0.3f
                            ? Ragdolls.hinge(a, b, pa, pb, new Vec3f(1, 0, 0), -1.2f, 1.2f)
                            : Ragdolls.cone(a, b, pa, pb, (float) Math.toRadians(60 * (1 - j.stiffness) + 10),
                                    (float) Math.toRadians(60 * (1 - j.stiffness) + 10),
                                    (float) Math.toRadians(30 * (1 - j.stiffness) + 5));
                    ((Constraint) joint).setCollisionBetweenLinkedBodies(false);
                    // The joint is added to the raw space and recorded so removal can find it
                    // again.
                    world.rawSpace().add(joint); this.joints.add(joint);
                });
    }

    @Override public void m_8119_() {
        super.m_8119_();
        // super.m_8119_ may have called m_146870_; if m_213877_ then reports true, nothing is
        // built or ticked.
        if (this.m_213877_()) return;
        buildSkeleton();
        // On the client the extra bodies are in no world, so they advance here alongside the
        // primary body's clientTick in super.
        if (this.m_9236_().f_46443_) for (RigidBody rb : this.extraBodies) rb.clientTick();
    }

    @Override public void m_142687_(Entity.RemovalReason reason) {
        PhysicsWorld world = PhysicsWorlds.find(this.m_9236_());
        if (world != null) {
            // Joint removal is queued with world.post, the same way creation was, while bodies are
            // removed directly; the superclass then removes the primary body.
            for (PhysicsJoint j : this.joints) world.post(() -> world.rawSpace().remove(j));
            for (RigidBody rb : this.extraBodies) world.removeBody(rb);
        }
        super.m_142687_(reason);
    }

    @Override protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Type 10 lists hold compounds. Only buildSkeleton on the server reads this list, so it
        // must be loaded before the first build.
        this.savedBones = tag.m_128437_("Bones", 10);
    }
    @Override protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        ListTag list = new ListTag();
        if (this.def != null)
            for (int i = 0; i < this.extraBodies.size(); i++) {
                RigidBody b = this.extraBodies.get(i);
                CompoundTag t = new CompoundTag();
                t.m_128359_("Name", this.def.bones.get(i + 1).name);
                t.m_128350_("X", b.position.x); t.m_128350_("Y", b.position.y); t.m_128350_("Z", b.position.z);
                t.m_128350_("QX", b.rotation.x); t.m_128350_("QY", b.rotation.y); t.m_128350_("QZ", b.rotation.z); t.m_128350_("QW", b.rotation.w);
                t.m_128350_("VX", b.velocity.x); t.m_128350_("VY", b.velocity.y); t.m_128350_("VZ", b.velocity.z);
                t.m_128350_("AX", b.angularVelocity.x); t.m_128350_("AY", b.angularVelocity.y); t.m_128350_("AZ", b.angularVelocity.z);
                list.add(t);
            }
        tag.m_128365_("Bones", list);
    }
    @Override protected ResourceLocation resolveModelLocation(ResourceLocation id) { return this.def == null ? null : this.def.model; }
    @Override protected float getScale() { return this.def == null ? 1.0f : this.def.scale; }
    public RagdollDef getDef() { return this.def; }
}
