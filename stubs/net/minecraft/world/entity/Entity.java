// Stand-in for the host (Minecraft): an entity (position, synched data, riding, NBT), named by SRG.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final EntityType<?> type;
    private final Level level;
    protected final SynchedEntityData f_19804_;
    private int id;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private RemovalReason removalReason;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        // Minecraft numbers every entity from one counter on both sides; here a client-side entity
        // starts at 0.
        this.id = level.f_46443_ ? 0 : NEXT_ID.incrementAndGet(); // a client copy takes the server's id
        this.f_19804_ = new SynchedEntityData(this);
        m_8097_();
    }

    public EntityType<?> getType() { return type; }
    public SynchedEntityData getEntityData() { return f_19804_; }

    protected void m_8097_() {}
    /** onSyncedDataUpdated. */
    public void m_7350_(EntityDataAccessor<?> key) {}

    public Level m_9236_() { return level; }
    public void m_8119_() {}

    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }
    public float m_146908_() { return yRot; }
    public void m_146922_(float yRot) { this.yRot = yRot; }
    public float getXRot() { return xRot; }

    /** lerpTo: position update from the server tracker. */
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        m_6034_(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public int m_19879_() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID m_20148_() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public void m_142687_(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        // Dismounts for every reason here; Minecraft only stops riding for reasons that destroy
        // the entity.
        m_8127_();
        for (Entity p : m_20197_()) p.m_8127_();
    }
    public boolean m_213877_() { return removalReason != null; }
    public RemovalReason getRemovalReason() { return removalReason; }

    protected void m_7378_(CompoundTag tag) {}
    protected void m_7380_(CompoundTag tag) {}

    /** saveWithoutId: position, rotation, UUID, then the entity's own data. */
    public CompoundTag m_20240_(CompoundTag tag) {
        // Minecraft saves these as "Pos" and "Rotation" lists and the UUID as an int array, not as
        // separate keys and a string.
        tag.putDouble("X", x); tag.putDouble("Y", y); tag.putDouble("Z", z);
        tag.m_128350_("YRot", yRot); tag.m_128350_("XRot", xRot);
        tag.m_128359_("UUID", uuid.toString());
        m_7380_(tag);
        return tag;
    }

    /** load: reads back what saveWithoutId wrote. */
    public void m_20258_(CompoundTag tag) {
        m_7678_(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"), tag.m_128457_("YRot"), tag.m_128457_("XRot"));
        if (!tag.m_128461_("UUID").isEmpty()) uuid = UUID.fromString(tag.m_128461_("UUID"));
        m_7378_(tag);
    }

    /** getAddEntityPacket: the spawn packet sent to clients. */
    public Packet<ClientGamePacketListener> m_5654_() { return new ClientboundAddEntityPacket(this); }

    protected AABB m_142242_() {
        return new AABB(x - type.width / 2, y, z - type.width / 2, x + type.width / 2, y + type.height, z + type.width / 2);
    }

    public boolean m_6087_() { return false; }
    public boolean m_6469_(DamageSource source, float amount) { return false; }
    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    // ---- riding ----
    public boolean m_20329_(Entity vehicle) { return m_7998_(vehicle, false); }

    public boolean m_7998_(Entity vehicle, boolean force) {
        // Unlike Minecraft, riding that would loop through this entity's own passengers is not
        // refused.
        if (vehicle == this.vehicle || vehicle == this) return false;
        if (!force && !vehicle.m_7310_(this)) return false;
        m_8127_();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void m_8127_() {
        if (vehicle == null) return;
        vehicle.passengers.remove(this);
        vehicle = null;
    }

    protected boolean m_7310_(Entity passenger) { return passengers.isEmpty(); }
    public List<Entity> m_20197_() { return List.copyOf(passengers); }
    public Entity m_146895_() { return passengers.isEmpty() ? null : passengers.get(0); }
    public LivingEntity m_6688_() { return null; }
    public boolean m_20363_(Entity e) { return passengers.contains(e); }
    public Entity m_20202_() { return vehicle; }

    protected void m_19956_(Entity passenger, MoveFunction fn) {
        // The rider sits at full type height; Minecraft uses the vehicle's riding offset, by
        // default three quarters of its height, plus the rider's offset.
        if (m_20363_(passenger)) fn.m_20372_(passenger, x, y + type.height, z);
    }

    /** The level places a passenger after its vehicle ticked. */
    public void positionRider(Entity passenger) { m_19956_(passenger, Entity::m_6034_); }

    @FunctionalInterface
    public interface MoveFunction {
        void m_20372_(Entity entity, double x, double y, double z);
    }

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }
}
