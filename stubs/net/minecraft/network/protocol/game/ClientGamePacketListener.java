// Stand-in for the host (Minecraft): the client side that handles game packets.
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;

public interface ClientGamePacketListener {
    void handleAddEntity(ClientboundAddEntityPacket packet);
    void handleCustomPayload(net.minecraft.resources.ResourceLocation channel, FriendlyByteBuf data);
}
