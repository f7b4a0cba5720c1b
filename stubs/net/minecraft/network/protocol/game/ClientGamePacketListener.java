// Stand-in for the host (Minecraft): the client side that handles game packets.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
    void handleAddEntity(ClientboundAddEntityPacket packet);
}
