// Stand-in for the host (Forge): a mod channel; messages are encoded to bytes, sent, decoded and handled on the other side.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    /** What travels on a connection for a mod channel. */
    public record Payload(ResourceLocation channel, byte[] bytes) {}

    private record Message<M>(int id, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byId = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(type, id, direction);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Payload payload = encode(message, NetworkDirection.PLAY_TO_CLIENT);
        for (ServerPlayer p : target.players().get())
            if (p.f_8906_ != null) p.f_8906_.connection.send(payload);
    }

    public <M> void sendToServer(M message) {
        Payload payload = encode(message, NetworkDirection.PLAY_TO_SERVER);
        Minecraft mc = Minecraft.m_91087_();
        // With no connection, the message is dropped here; Forge's sendToServer reads the
        // connection with no such check.
        if (mc.m_91403_() != null) mc.m_91403_().m_104910_().send(payload);
    }

    @SuppressWarnings("unchecked")
    private <M> Payload encode(M message, NetworkDirection direction) {
        Message<M> m = (Message<M>) byType.get(message.getClass());
        if (m == null || m.direction() != direction)
            throw new IllegalArgumentException("Message " + message.getClass() + " not registered for " + direction);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // The id is written as a VarInt here; Forge writes the discriminator as one unsigned byte.
        buf.m_130130_(m.id());
        m.encoder().accept(message, buf);
        return new Payload(name, buf.toByteArray());
    }

    /** Decodes and handles bytes that arrived on a connection's receiving end. */
    public void receive(byte[] bytes, Connection receiver) {
        FriendlyByteBuf buf = FriendlyByteBuf.wrap(bytes);
        handle(byId.get(buf.m_130242_()), buf, receiver);
    }

    private <M> void handle(Message<M> m, FriendlyByteBuf buf, Connection receiver) {
        M message = m.decoder().apply(buf);
        NetworkEvent.Context ctx = new NetworkEvent.Context(receiver);
        m.handler().accept(message, () -> ctx);
    }

    public final class MessageBuilder<M> {
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> handler;

        private MessageBuilder(Class<M> type, int id, NetworkDirection direction) {
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) { this.encoder = encoder; return this; }
        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) { this.decoder = decoder; return this; }
        /**
         * Only stores the handler, which handle calls directly on the receiving thread; Forge's
         * version enqueues it on the main thread and marks the packet handled.
         */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) { this.handler = handler; return this; }

        public void add() {
            Message<M> m = new Message<>(id, direction, encoder, decoder, handler);
            if (byId.putIfAbsent(id, m) != null) throw new IllegalStateException("Duplicate message id " + id);
            byType.put(type, m);
        }
    }
}
