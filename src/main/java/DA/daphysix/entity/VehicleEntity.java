/*
 * Defines a drivable ground vehicle whose size, mass, speed, seats and model come from a
 * VehicleDef found by id. configureBody swaps the plain rigid body for a VehicleBody that takes
 * over the old body's rotation and velocities and adds four wheels sized from the model.
 * acceptInput stores clamped driver input together with the game time and the sender's UUID. Each
 * tick where f_46443_ is false, the stored input becomes braking, rear-wheel engine force and
 * front-wheel steering, but only if it is fresh and came from the current driver. Seating is
 * capped by the definition, and riders are placed along the chassis rotation.
 */
package DA.daphysix.entity;

import DA.daphysix.api.VehicleDef;
import DA.daphysix.packs.ExternalModels;
import DA.daphysix.physics.PhysicsWorld;
import DA.daphysix.physics.PhysicsWorlds;
import DA.daphysix.physics.RigidBody;
import DA.daphysix.physics.Shapes;
import DA.daphysix.physics.VehicleBody;

import com.jme3.bullet.collision.shapes.CollisionShape;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.joml.Vector3f;

/** A ground vehicle: chassis rigid body + raycast wheels, driven by its controlling passenger. */
public class VehicleEntity extends PhysicsEntity {

    /**
     * Stays null until onDefinitionSet finds a definition, and every use falls back when it is
     * null: scale 1, no model, the base body, no ticking control, PASS on interaction and no
     * passengers.
     */
    private VehicleDef def;

    /**
     * Clamped by acceptInput, and forced to zero by the tick when input is stale or from another
     * driver.
     */
    private float throttle;     // [-1..1]
    private float steering;     // [-1..1]
    private boolean braking;

    // deadman's switch - input only counts while fresh and from the current driver
    private long lastInput = -100L;
    /**
     * UUID of the sender of the last accepted input; the tick compares it with the current driver,
     * so input left over from a previous driver is dropped.
     */
    private UUID inputDriver;

    public VehicleEntity(EntityType<VehicleEntity> type, Level level) {
        super(type, level);
    }

    @Override protected void onDefinitionSet(ResourceLocation id) {
        // The lookup also takes the level's f_46443_ flag; an empty result leaves def null.
        this.def = ExternalModels.vehicleDefinition(id, m_9236_().f_46443_).orElse(null);
    }

    /** Vehicle model comes from the vehicle definition. */
    @Override protected ResourceLocation resolveModelLocation(ResourceLocation id) {
        return def == null ? null : def.model;
    }

    @Override protected float getScale() { return def == null ? 1f : def.scale; }

    public VehicleDef getDef() { return def; }

    public VehicleBody getVehicleBody() {
        // Null until configureBody has installed a VehicleBody, for example while def is null.
        return body instanceof VehicleBody vb ? vb : null;
    }

    @Override protected void configureBody() {
        if (def == null) { super.configureBody(); return; }
        ensureModelLoaded();
        // cachedModel can still be null after loading; a fixed box shape and a default size of 2 x
        // 0.8 x 4 are then used.
        CollisionShape shape = cachedModel == null
                ? Shapes.box(0.8f, 0.35f, 1.5f)
                : Shapes.convexHullFromObj(cachedModel, def.scale);

        // The new body takes over the old body's rotation and velocities, so reconfiguring does
        // not reset the vehicle's motion.
        RigidBody old = this.body;
        VehicleBody vb = new VehicleBody(shape, def.mass);
        vb.setRotation(old.rotation);
        vb.setLinearVelocity(old.velocity);
        vb.setAngularVelocity(old.angularVelocity);
        vb.setFriction(def.friction).setLinearDamping(0.02f).setAngularDamping(0.25f).enableCCD(0.10f, 0.20f);
        vb.despawnableWhenOverCap = false; // never removed when the body cap is exceeded

        // 4 wheels placed from the model's scaled XZ size, centred on its bounding box.
        float[] sz = cachedModel == null ? new float[]{2f, 0.8f, 4f} : cachedModel.size();
        // With the default size and scale 1: halfW = 2 x 0.4 = 0.8 and halfL = 4 x 0.4 = 1.6; the
        // 0.2 and 0.3 floors keep tiny models from stacking their wheels at the centre.
        float halfW = Math.max(0.2f, sz[0] * def.scale * 0.40f), halfL = Math.max(0.3f, sz[2] * def.scale * 0.40f);
        float cx = cachedModel == null ? 0 : (cachedModel.min[0] + cachedModel.max[0]) * 0.5f * def.scale;
        float cz = cachedModel == null ? 0 : (cachedModel.min[2] + cachedModel.max[2]) * 0.5f * def.scale;
        // scaled bottom Y of the model
        float bottomY = cachedModel == null ? -0.35f : cachedModel.min[1] * def.scale;
        float rest = 0.3f;
        // With the default size: radius = max(0.15, 0.8 x 0.35) = 0.28, so each wheel centre sits
        // at -0.35 + 0.28 = -0.07.
        float radius = Math.max(0.15f, Math.min(halfW, halfL) * 0.35f);

        // Front is +Z. The tick steers indices 0 and 1 and drives indices 2 and 3, so this order
        // must stay fixed.
        vb.addWheel(cx + halfW, bottomY + radius, cz + halfL, rest, radius, true);   // 0 front
        vb.addWheel(cx - halfW, bottomY + radius, cz + halfL, rest, radius, true);   // 1 front
        vb.addWheel(cx + halfW, bottomY + radius, cz - halfL, rest, radius, false);  // 2 rear
        vb.addWheel(cx - halfW, bottomY + radius, cz - halfL, rest, radius, false);  // 3 rear

        this.body = vb;
    }

    /** Driver input (server side); ignored unless sent by the controlling passenger. */
    public void acceptInput(Player sender, float throttle, float steering, boolean brake) {
        // The sender must be the same object that m_6688_ returns, which is the first passenger if
        // it is a LivingEntity.
        if (m_6688_() != sender) return;
        // NaN or infinite values are rejected before clamping, because Math.max and Math.min pass
        // NaN straight through.
        if (!Float.isFinite(throttle) || !Float.isFinite(steering)) return;
        this.throttle = Math.max(-1f, Math.min(1f, throttle));
        this.steering = Math.max(-1f, Math.min(1f, steering));
        this.braking = brake;
        // This timestamp feeds the tick's 10-tick freshness window.
        this.lastInput = m_9236_().m_46467_();
        this.inputDriver = sender.m_20148_();
    }

    @Override public void m_8119_() {
        super.m_8119_();
        VehicleBody vb = getVehicleBody();
        if (m_9236_().f_46443_ || def == null || vb == null || m_213877_()) return;
        // skip until the body is in the physics space
        PhysicsWorld pw = PhysicsWorlds.of(m_9236_());
        // Control is skipped until the body's native object has been added to the physics space.
        if (!pw.rawSpace().contains(vb.nativeObject())) return;

        LivingEntity driver = m_6688_();
        // Having no driver, a different driver, or more than 10 ticks since the last input gives
        // full braking; the initial lastInput of -100 makes a fresh vehicle brake at once.
        if (driver == null || !driver.m_20148_().equals(inputDriver)
                || m_9236_().m_46467_() - lastInput > 10) {
            throttle = 0f; steering = 0f; braking = true;
        }

        // longitudinal speed (along the chassis heading)
        float fx = 2f * (body.rotation.x * body.rotation.z + body.rotation.w * body.rotation.y);
        float fz = 1f - 2f * (body.rotation.x * body.rotation.x + body.rotation.y * body.rotation.y);
        float fwdSpeed = body.velocity.x * fx + body.velocity.z * fz;

        // Engine force is cleared every tick, so it stays zero unless the drive branch below sets
        // it.
        vb.applyEngineForceAllWheels(0);
        // Throttle against the current motion brakes instead of driving: throttle 1 at forward
        // speed -2 gives -2 < -0.5, so a brake of 0.4 x mass applies.
        boolean reversing = throttle * fwdSpeed < -0.5f;
        vb.applyBrakeAllWheels(braking || reversing ? def.mass * 0.4f : 0f);
        // Reverse is limited to 40% of maxSpeed, so a maxSpeed of 20 allows 8 when backing up;
        // drive force stops once the absolute forward speed reaches the cap.
        float cap = throttle < 0 ? def.maxSpeed * 0.4f : def.maxSpeed;
        if (!braking && !reversing && Math.abs(fwdSpeed) < cap) {
            float torque = throttle * def.acceleration * def.mass * 0.5f;
            vb.applyEngineForce(2, torque); vb.applyEngineForce(3, torque); // rear-wheel drive
        }

        // Steering weakens with speed: at speed 0 the full turnRate applies, and at speed 10 it is
        // divided by 1.6, leaving 62.5%.
        float steerTarget = steering * def.turnRate / (1f + Math.abs(fwdSpeed) * 0.06f);
        vb.steer(0, steerTarget); vb.steer(1, steerTarget); // front wheels
    }

    // ---- seats ----

    @Override public InteractionResult m_6096_(Player player, InteractionHand hand) {
        if (def == null) return InteractionResult.PASS;
        // Seating happens only where f_46443_ is false, while there are fewer passengers than
        // def.seats, and only if m_20329_ succeeds; otherwise the result comes from m_19078_.
        if (!m_9236_().f_46443_ && m_20197_().size() < def.seats && player.m_20329_(this)) return InteractionResult.CONSUME;
        return InteractionResult.m_19078_(m_9236_().f_46443_);
    }

    @Override public boolean m_6087_() { return true; }
    /**
     * Applies the same seat limit, and allows no passengers while def is null.
     */
    @Override protected boolean m_7310_(Entity passenger) { return def != null && m_20197_().size() < def.seats; }

    /**
     * The first passenger, if it is a LivingEntity, is the driver that acceptInput and the tick
     * check.
     */
    public LivingEntity m_6688_() {
        Entity p = m_146895_();
        return p instanceof LivingEntity le ? le : null;
    }

    @Override protected void m_19956_(Entity passenger, Entity.MoveFunction fn) {
        if (!m_20363_(passenger)) return;
        int index = m_20197_().indexOf(passenger);
        // Each seat sits 0.5 further along -Z and 0.8 up, then the offset is rotated by the
        // chassis; index 2 gives (0, 0.8, -1) before rotation.
        Vector3f off = new Vector3f(0, 0.8f, -0.5f * index);
        body.rotation.toJoml().transform(off);
        fn.m_20372_(passenger, m_20185_() + off.x, m_20186_() + off.y, m_20189_() + off.z);
    }
}
