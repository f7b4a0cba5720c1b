// Stand-in for the host (Minecraft): one end of a client/server connection in the same process.
package net.minecraft.network;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class Connection {
    /** Runs work on this side's main thread. */
    public final Executor mainThread;
    /** The player on the server end; null on the client end. */
    public final ServerPlayer player;
    /** Handles what the other end sends. */
    public Consumer<Object> receiver = p -> {};
    /** Told once when the connection closes, with the reason. */
    public Consumer<Component> onDisconnect = r -> {};
    private Connection peer;
    private Component disconnectReason;

    public Connection(Executor mainThread, ServerPlayer player) {
        this.mainThread = mainThread;
        this.player = player;
    }

    public static void pair(Connection a, Connection b) { a.peer = b; b.peer = a; }

    public boolean isConnected() { return peer != null && disconnectReason == null; }

    public void send(Object packet) { if (isConnected()) peer.receiver.accept(packet); }

    /** disconnect(reason): both ends close. */
    public void m_129507_(Component reason) {
        if (disconnectReason != null) return;
        disconnectReason = reason;
        onDisconnect.accept(reason);
        if (peer != null) peer.m_129507_(reason);
    }
}
