/*
 * Applies server body states carried by a BodyStatePacket to the rigid bodies of loaded physics
 * entities, and skips entries whose entity is absent, not a physics entity, or has no body at that
 * index.
 */
package DA.daphysix.client;

import DA.daphysix.entity.PhysicsEntity;
import DA.daphysix.entity.RagdollEntity;
import DA.daphysix.network.BodyStatePacket;
import DA.daphysix.physics.Quat;
import DA.daphysix.physics.RigidBody;
import DA.daphysix.physics.Vec3f;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

/** Applies authoritative server state onto the corresponding client bodies. */
public final class ClientPhysicsPackets {

    public static void apply(BodyStatePacket packet) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;
        for (BodyStatePacket.Entry e : packet.entries) {
            Entity raw = level.m_6815_(e.entityId);
            // Entities unknown to this client or not physics entities are skipped.
            if (!(raw instanceof PhysicsEntity p)) continue;
            RigidBody target;
            // Bone 0 is the main body and bone n is extraBodies.get(n - 1); for example, bone 3
            // needs at least 3 extra bodies and targets index 2.
            if (e.boneIndex == 0) {
                target = p.body;
            } else if (p instanceof RagdollEntity r && e.boneIndex <= r.extraBodies.size()) {
                target = r.extraBodies.get(e.boneIndex - 1);
            } else {
                continue;
            }
            target.receiveState(new Vec3f(e.px, e.py, e.pz),
                    new Vec3f(e.vx, e.vy, e.vz), new Quat(e.qx, e.qy, e.qz, e.qw));
        }
    }
}
