// Stand-in for the host (Forge): a received message's context.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final Connection connection;

        public Context(Connection connection) { this.connection = connection; }

        /** Runs the work on the receiving side's main thread. */
        public CompletableFuture<Void> enqueueWork(Runnable work) { return CompletableFuture.runAsync(work, connection.mainThread); }

        /** Nothing else handles mod packets here. */
        public void setPacketHandled(boolean handled) {}

        /** The sending player, on the server; null on the client. */
        public ServerPlayer getSender() { return connection.player; }
    }
}
