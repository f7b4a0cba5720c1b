/*
 * Sends server rigid-body state to clients. broadcastLevel turns each live PhysicsEntity's main
 * body, plus a ragdoll's extra bodies, into Entry records and sends one packet per entity to the
 * players tracking it. encode and decode must keep the same field order, and handle queues the
 * decoded packet for ClientPhysicsPackets.apply.
 */
package DA.daphysix.network;

import DA.daphysix.client.ClientPhysicsPackets;
import DA.daphysix.entity.PhysicsEntity;
import DA.daphysix.entity.RagdollEntity;
import DA.daphysix.physics.PhysicsWorld;
import DA.daphysix.physics.RigidBody;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class BodyStatePacket {
    public final List<Entry> entries;

    public BodyStatePacket(List<Entry> entries) {
        // List.copyOf keeps an unmodifiable copy, so later edits to the caller's list do not reach
        // the packet.
        this.entries = List.copyOf(entries);
    }

    public void encode(FriendlyByteBuf buf) {
        // The count comes first so decode knows how many records follow; each record is two ints
        // then ten floats, read back in exactly this order.
        buf.m_130130_(entries.size());
        for (Entry e : entries) {
            buf.m_130130_(e.entityId); buf.m_130130_(e.boneIndex);
            buf.writeFloat(e.px); buf.writeFloat(e.py); buf.writeFloat(e.pz);
            buf.writeFloat(e.vx); buf.writeFloat(e.vy); buf.writeFloat(e.vz);
            buf.writeFloat(e.qx); buf.writeFloat(e.qy); buf.writeFloat(e.qz); buf.writeFloat(e.qw);
        }
    }

    public static BodyStatePacket decode(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        // Counts outside 0 to 256 are rejected before the list is allocated.
        if (n < 0 || n > 256) throw new IllegalArgumentException("Invalid body count");
        List<Entry> entries = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            Entry e = new Entry();
            e.entityId = buf.m_130242_(); e.boneIndex = buf.m_130242_();
            // Bone 0 is the entity's main body, and ragdoll extra bodies follow from 1.
            if (e.boneIndex < 0 || e.boneIndex >= 256) throw new IllegalArgumentException("Invalid bone index");
            e.px = buf.readFloat(); e.py = buf.readFloat(); e.pz = buf.readFloat();
            e.vx = buf.readFloat(); e.vy = buf.readFloat(); e.vz = buf.readFloat();
            e.qx = buf.readFloat(); e.qy = buf.readFloat(); e.qz = buf.readFloat(); e.qw = buf.readFloat();
            // One NaN or infinite component in position, velocity or rotation rejects the whole
            // packet.
            for (float f : new float[] {e.px,e.py,e.pz,e.vx,e.vy,e.vz,e.qx,e.qy,e.qz,e.qw}) if (!Float.isFinite(f)) throw new IllegalArgumentException("Non-finite body state");
            entries.add(e);
        }
        return new BodyStatePacket(entries);
    }

    public void handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> ClientPhysicsPackets.apply(this));
        ctx.setPacketHandled(true);
    }

    public static void broadcastLevel(ServerLevel level, PhysicsWorld world) {
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof PhysicsEntity p && !p.m_213877_()) {
                List<Entry> entries = new ArrayList<>();
                entries.add(entryOf(p.m_19879_(), 0, p.body));
                // Extra body i goes out as bone i + 1, so a ragdoll with two extra bodies gives
                // bones 0, 1 and 2 in one packet.
                if (p instanceof RagdollEntity r) for (int i = 0; i < r.extraBodies.size(); i++) entries.add(entryOf(p.m_19879_(), i + 1, r.extraBodies.get(i)));
                DaphysixNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> p), new BodyStatePacket(entries));
            }
        }
    }

    /**
     * Copies the body's position, velocity and rotation quaternion components into a fresh Entry
     * as they are at call time.
     */
    private static Entry entryOf(int id, int index, RigidBody body) {
        Entry e = new Entry(); e.entityId = id; e.boneIndex = index;
        e.px = body.position.x; e.py = body.position.y; e.pz = body.position.z;
        e.vx = body.velocity.x; e.vy = body.velocity.y; e.vz = body.velocity.z;
        e.qx = body.rotation.x; e.qy = body.rotation.y; e.qz = body.rotation.z; e.qw = body.rotation.w;
        return e;
    }

    public static class Entry {
        public int entityId, boneIndex;
        public float px, py, pz, vx, vy, vz, qx, qy, qz, qw;
    }
}
