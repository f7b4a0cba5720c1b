// Stand-in for the host (Minecraft): a game packet handled by a listener of type T.
package net.minecraft.network.protocol;

public interface Packet<T> {
    void handle(T listener);
}
