/*
 * Carries a rider's throttle, steering and brake input from client to server. handle passes it to
 * VehicleEntity.acceptInput only when the sender's m_20202_ entity is that vehicle.
 */
package DA.daphysix.network;

import DA.daphysix.entity.VehicleEntity;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public record VehicleInputPacket(int entityId, float throttle, float steering, boolean brake) {
    public void encode(FriendlyByteBuf b) {
        // decode reads the same four fields back in this order.
        b.m_130130_(entityId); b.writeFloat(throttle); b.writeFloat(steering); b.writeBoolean(brake);
    }

    public static VehicleInputPacket decode(FriendlyByteBuf b) {
        return new VehicleInputPacket(b.m_130242_(), b.readFloat(), b.readFloat(), b.readBoolean());
    }

    public void handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer p = ctx.getSender();
            // Without a sending player, the input is dropped.
            if (p == null) return;
            Entity vehicle = p.m_20202_();
            // A non-vehicle, or an id that differs from that entity's, leaves the packet ignored.
            if (vehicle instanceof VehicleEntity v && v.m_19879_() == entityId) v.acceptInput(p, throttle, steering, brake);
        });
        ctx.setPacketHandled(true);
    }
}
