// Stand-in for the host (Minecraft): the movement keys held.
package net.minecraft.client.player;

public class Input {
    /** leftImpulse. */
    public float f_108566_;
    /** forwardImpulse. */
    public float f_108567_;
}
