/*
 * Creates the mod's single network channel and registers its three message types with their
 * encoders, decoders, handlers and directions. register must run before any of these packets is
 * sent through CHANNEL.
 */
package DA.daphysix.network;

import DA.daphysix.Daphysix;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class DaphysixNetwork {
    private static final String PROTOCOL_VERSION = "5";
    /**
     * Client and server accept each other only when the other side reports exactly this version
     * string; a missing version fails the equals check.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation(Daphysix.MODID, "main"), () -> PROTOCOL_VERSION, version -> PROTOCOL_VERSION.equals(version), version -> PROTOCOL_VERSION.equals(version));
    private static int nextId = 0;
    public static void register() {
        // Ids come from registration order (0, 1 and 2), so reordering these lines changes the id
        // each packet type uses on the wire.
        CHANNEL.messageBuilder(BodyStatePacket.class, nextId++, NetworkDirection.PLAY_TO_CLIENT).encoder(BodyStatePacket::encode).decoder(BodyStatePacket::decode).consumerMainThread(BodyStatePacket::handle).add();
        CHANNEL.messageBuilder(VehicleInputPacket.class, nextId++, NetworkDirection.PLAY_TO_SERVER).encoder(VehicleInputPacket::encode).decoder(VehicleInputPacket::decode).consumerMainThread(VehicleInputPacket::handle).add();
        CHANNEL.messageBuilder(ModelSyncPacket.class, nextId++, NetworkDirection.PLAY_TO_CLIENT).encoder(ModelSyncPacket::encode).decoder(ModelSyncPacket::decode).consumerMainThread(ModelSyncPacket::handle).add();
    }
    private DaphysixNetwork() {}
}
