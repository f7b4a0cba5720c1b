// Stand-in for the host (Minecraft): the client's own player.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    /** input. */
    public final Input f_108618_ = new Input();

    public LocalPlayer(ClientLevel level) { super(level); }
}
