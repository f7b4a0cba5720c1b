// Stand-in for the host (Minecraft): the spawn packet, as bytes: type, id, UUID, position, rotation, synched data.
package net.minecraft.network.protocol.game;

import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.registries.ForgeRegistries;

public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
    private final byte[] bytes;

    public ClientboundAddEntityPacket(Entity e) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeUtf(String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(e.getType())));
        buf.m_130130_(e.m_19879_());
        buf.writeUtf(e.m_20148_().toString());
        buf.writeDouble(e.m_20185_()); buf.writeDouble(e.m_20186_()); buf.writeDouble(e.m_20189_());
        buf.writeFloat(e.m_146908_()); buf.writeFloat(e.getXRot());
        // Synched data rides in the spawn bytes here; Minecraft sends it in a separate entity-data
        // packet.
        e.getEntityData().write(buf, true);
        bytes = buf.toByteArray();
    }

    public FriendlyByteBuf data() { return FriendlyByteBuf.wrap(bytes); }

    @Override public void handle(ClientGamePacketListener listener) { listener.handleAddEntity(this); }
}
