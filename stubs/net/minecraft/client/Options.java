// Stand-in for the host (Minecraft): client options and key bindings.
package net.minecraft.client;

public class Options {
    /** keyJump. */
    public final KeyMapping f_92089_ = new KeyMapping();
}
