/*
 * One message of a staged model transfer to the client: a START header, DATA chunks at byte
 * offsets, then END. decode checks the header fields, and handle queues the message for
 * ClientModelSync.receive.
 */
package DA.daphysix.network;

import DA.daphysix.client.ClientModelSync;
import DA.daphysix.packs.ModelBundle;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record ModelSyncPacket(int stage, int offset, byte[] bytes) {
    public static final int START = 0;
    public static final int DATA = 1;
    public static final int END = 2;

    public void encode(FriendlyByteBuf out) {
        out.writeByte(stage);
        out.m_130130_(offset);
        out.m_130087_(bytes);
    }

    public static ModelSyncPacket decode(FriendlyByteBuf in) {
        int stage = in.readUnsignedByte();
        int offset = in.m_130242_();
        // stage is read unsigned, so only values above END need rejecting here.
        if (stage > END || offset < 0 || offset > ModelBundle.MAX_BYTES) throw new IllegalArgumentException("Invalid model transfer header");
        // The argument passed for the byte array is 32 for START, CHUNK_BYTES for DATA and 0 for
        // END.
        byte[] data = in.m_130101_(stage == START ? 32 : stage == DATA ? ModelBundle.CHUNK_BYTES : 0);
        // For START, offset carries the total bundle size and bytes carries the 32-byte digest, as
        // ServerModelSync sends them.
        if (stage == START && (offset < 22 || data.length != 32)) throw new IllegalArgumentException("Invalid model manifest");
        return new ModelSyncPacket(stage, offset, data);
    }

    public void handle(Supplier<NetworkEvent.Context> source) {
        NetworkEvent.Context ctx = source.get();
        ctx.enqueueWork(() -> ClientModelSync.receive(this));
        ctx.setPacketHandled(true);
    }
}
