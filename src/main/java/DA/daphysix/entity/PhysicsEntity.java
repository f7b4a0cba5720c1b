/*
 * Base entity that ties one RigidBody to a synced definition id and keeps the two in step. The id
 * lives in the synced entry DATA_DEF_ID. When that entry changes, m_7350_ clears the cached model
 * and calls the subclass hook onDefinitionSet. On the server branch, the first m_8119_ call shapes
 * the body, places it at the entity's coordinates and hands it to the level's PhysicsWorld, whose
 * onStepped callback then writes position and yaw back through syncEntityFromBody. On the client
 * branch the body ticks itself. Linear velocity, rotation and angular velocity round-trip through
 * a CompoundTag, and setDefinitionId must run before that first registration.
 */
package DA.daphysix.entity;

import DA.daphysix.model.ModelCache;
import DA.daphysix.model.ObjModel;
import DA.daphysix.physics.PhysicsWorld;
import DA.daphysix.physics.PhysicsWorlds;
import DA.daphysix.physics.Quat;
import DA.daphysix.physics.RigidBody;
import DA.daphysix.physics.Shapes;
import DA.daphysix.physics.Vec3f;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/** Shared base: one primary body per entity, Forge spawn packet, interpolation. */
public abstract class PhysicsEntity extends Entity {

    /**
     * Synced string holding the definition id as text; m_8097_ registers its initial value.
     */
    protected static final EntityDataAccessor<String> DATA_DEF_ID =
            SynchedEntityData.m_135353_(PhysicsEntity.class, EntityDataSerializers.f_135030_);

    /**
     * Primary body; subclasses configure it through onDefinitionSet and configureBody, and
     * RagdollEntity uses it as its first bone.
     */
    public RigidBody body = new RigidBody();
    /**
     * Filled by ensureModelLoaded and reset to null whenever the definition changes, so the next
     * load resolves the new model.
     */
    protected ObjModel cachedModel;
    /**
     * Set once m_8119_ has added the body to the PhysicsWorld and cleared again in m_142687_;
     * while it is set, setDefinitionId throws.
     */
    private boolean bodyRegistered;
    /**
     * Keeps m_8119_ from replacing a rotation read in m_7378_ with the yaw-derived default.
     */
    private boolean restoredRotation; // true after CompoundTag carries a saved rotation

    protected PhysicsEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_DEF_ID, "");
    }

    public void setDefinitionId(ResourceLocation id) {
        // configureBody only runs before registration, so a later definition change could not
        // reshape the body and is rejected instead.
        if (this.bodyRegistered)
            throw new IllegalStateException("Set definition before spawning");
        this.f_19804_.m_135381_(DATA_DEF_ID, id.toString());
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // Only the definition entry triggers a rebind. The body check covers calls that arrive
        // before field initialisers have run, because the field is assigned only after the
        // superclass constructor returns.
        if (DATA_DEF_ID.equals(key)) {
            ResourceLocation id = getDefinitionId();
            if (id != null && this.body != null) {
                this.cachedModel = null;
                onDefinitionSet(id);
            }
        }
    }

    public ResourceLocation getDefinitionId() {
        // Callers treat a null result as no definition.
        return ResourceLocation.m_135820_(this.f_19804_.m_135370_(DATA_DEF_ID));
    }

    /** Rebind the client-side definition. */
    public void refreshClientDefinition() {
        // Does nothing unless f_46443_ is set; otherwise it takes the same steps as m_7350_,
        // clearing the model and rerunning onDefinitionSet with the current id.
        if (!this.m_9236_().f_46443_) return;
        this.cachedModel = null;
        ResourceLocation id = getDefinitionId();
        if (id != null) onDefinitionSet(id);
    }

    protected abstract void onDefinitionSet(ResourceLocation id);
    protected abstract ResourceLocation resolveModelLocation(ResourceLocation id);
    protected abstract float getScale();

    protected void ensureModelLoaded() {
        // Loads at most once per definition: an existing model or a missing id ends early. The
        // subclass maps the id to a model location, and f_46443_ picks the client or server cache.
        // An empty result leaves cachedModel null, so a later call tries again.
        if (this.cachedModel != null || getDefinitionId() == null) return;
        ResourceLocation model = resolveModelLocation(getDefinitionId());
        if (model != null)
            this.cachedModel = (this.m_9236_().f_46443_
                    ? ModelCache.get(model)
                    : ModelCache.getServer(model)).orElse(null);
    }

    /** Builds the body shape from the model, falling back to a default shape. */
    protected void configureBody() {
        ensureModelLoaded();
        // A hull is built only when the body has no native object yet and a model was found;
        // ensureDefaultShape runs in every case and supplies the fallback the doc comment
        // describes.
        if (this.body.nativeObject() == null && this.cachedModel != null)
            this.body.setShape(Shapes.convexHullFromObj(this.cachedModel, getScale()));
        this.body.ensureDefaultShape();
    }

    //server -> PhysicsWorld ticks; client -> self-ticks 
    @Override
    public void m_8119_() {
        super.m_8119_();
        // Client branch: the body advances itself, and the entity is overwritten from it only once
        // network state exists; the server registration below is never reached here.
        if (this.m_9236_().f_46443_) {
            this.body.clientTick();
            if (this.body.hasNetworkState()) syncEntityFromBody();
            return;
        }
        // First server call only: shape, place and register the body, and set bodyRegistered so
        // this does not repeat.
        if (!this.bodyRegistered) {
            configureBody();
            // The body starts at the entity's current coordinates cast to float, so a position set
            // before the first call becomes the physics start point. The default rotation turns
            // about +Y by the negated yaw, so a yaw of 90 gives an angle of -π/2.
            this.body.teleport((float) this.m_20185_(), (float) this.m_20186_(),
                    (float) this.m_20189_());
            // Seed a default rotation only when not restoring one from disk.
            if (!this.restoredRotation)
                this.body.setRotation(Quat.fromAxisAngle(0, 1, 0,
                        (float) Math.toRadians(-this.m_146908_())));
            // Runs after the final start pose is set, so interpolatedPosition blends from that
            // pose.
            this.body.capturePrev();
            // From here the world's callbacks drive the entity: onEvicted calls m_146870_ and
            // onStepped calls syncEntityFromBody.
            this.body.onEvicted = this::m_146870_;
            this.body.onStepped = this::syncEntityFromBody;
            PhysicsWorlds.of(this.m_9236_()).addBody(this.body);
            this.bodyRegistered = true;
        }
        // Checked on every server call: an entity more than 64 units below m_141937_ is removed
        // with m_146870_.
        if (this.m_20186_() < this.m_9236_().m_141937_() - 64) this.m_146870_(); // despawn fallen
    }

    /** Push engine position and yaw into vanilla entity state. */
    public void syncEntityFromBody() {
        this.m_6034_(this.body.position.x, this.body.position.y, this.body.position.z);
        // fx and fz are the x and z parts of the body's local +Z axis rotated by the quaternion,
        // and atan2 gives its heading, negated to undo the negation used when seeding the
        // rotation. The identity quaternion gives fx 0, fz 1 and yaw 0, and a body seeded from yaw
        // 90 reads back as 90.
        float fx = 2f * (this.body.rotation.x * this.body.rotation.z + this.body.rotation.w * this.body.rotation.y);
        float fz = 1f - 2f * (this.body.rotation.x * this.body.rotation.x + this.body.rotation.y * this.body.rotation.y);
        this.m_146922_((float) -Math.toDegrees(Math.atan2(fx, fz)));
    }

    @Override
    public void m_6453_(double x, double y, double z, float yaw, float pitch, int steps, boolean teleport) {
        // Once the body carries network state, the inherited m_6453_ handling is skipped so it
        // does not compete with syncEntityFromBody.
        if (!this.body.hasNetworkState()) super.m_6453_(x, y, z, yaw, pitch, steps, teleport);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // find may return null, in which case only the flag is reset; the body is removed only if
        // it was actually added.
        PhysicsWorld world = PhysicsWorlds.find(this.m_9236_());
        if (this.bodyRegistered && world != null) world.removeBody(this.body);
        this.bodyRegistered = false;
        super.m_142687_(reason);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Applied through setDefinitionId, which throws once the body is registered, so loading
        // must come before the first server m_8119_.
        if (tag.m_128441_("DefId")) {
            ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("DefId"));
            if (id != null) setDefinitionId(id);
        }
        // Velocity is stored as float bits in a long array; the int cast and intBitsToFloat
        // restore the exact float. A length other than 3 leaves the velocity unchanged.
        long[] vel = tag.m_128467_("Vel");
        if (vel.length == 3)
            this.body.setLinearVelocity(new Vec3f(Float.intBitsToFloat((int) vel[0]),
                    Float.intBitsToFloat((int) vel[1]), Float.intBitsToFloat((int) vel[2])));
        // Type 5 lists hold floats; the rotation is applied only with exactly four values, in the
        // x, y, z, w order that m_7380_ writes.
        ListTag rotation = tag.m_128437_("PhysicsRotation", 5);
        if (rotation.size() == 4) {
            this.body.setRotation(new Quat(rotation.m_128775_(0), rotation.m_128775_(1),
                    rotation.m_128775_(2), rotation.m_128775_(3)));
            this.restoredRotation = true;
        }
        // Same rule as rotation, with three components.
        ListTag av = tag.m_128437_("AngularVelocity", 5);
        if (av.size() == 3)
            this.body.setAngularVelocity(new Vec3f(av.m_128775_(0), av.m_128775_(1), av.m_128775_(2)));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128359_("DefId", this.f_19804_.m_135370_(DATA_DEF_ID));
        // Each int of float bits is widened to a long; m_7378_ narrows it back with an int cast,
        // so the value round-trips exactly.
        tag.m_128388_("Vel", new long[]{
                Float.floatToIntBits(this.body.velocity.x),
                Float.floatToIntBits(this.body.velocity.y),
                Float.floatToIntBits(this.body.velocity.z)});
        ListTag rotation = new ListTag();
        for (float f : new float[]{this.body.rotation.x, this.body.rotation.y,
                this.body.rotation.z, this.body.rotation.w})
            rotation.add(FloatTag.m_128566_(f));
        tag.m_128365_("PhysicsRotation", rotation);
        ListTag av = new ListTag();
        for (float f : new float[]{this.body.angularVelocity.x,
                this.body.angularVelocity.y, this.body.angularVelocity.z})
            av.add(FloatTag.m_128566_(f));
        tag.m_128365_("AngularVelocity", av);
    }

    /** Smoothed position for the client renderer. */
    public Vec3 interpolatedPosition(float t) {
        // Linear blend from prevPosition at t = 0 to position at t = 1; a prev x of 0, a current x
        // of 2 and t of 0.25 give x 0.5.
        return new Vec3(
                this.body.prevPosition.x + (this.body.position.x - this.body.prevPosition.x) * t,
                this.body.prevPosition.y + (this.body.position.y - this.body.prevPosition.y) * t,
                this.body.prevPosition.z + (this.body.position.z - this.body.prevPosition.z) * t);
    }

    @Override
    protected AABB m_142242_() {
        // Fixed box that ignores the definition: it reaches 1.5 on each horizontal side and runs
        // from 1.5 below to 2.5 above the entity position, so it is 3 wide and 4 tall.
        return new AABB(this.m_20185_() - 1.5, this.m_20186_() - 1.5,
                this.m_20189_() - 1.5, this.m_20185_() + 1.5, this.m_20186_() + 2.5, this.m_20189_() + 1.5);
    }
}
