// Stand-in for the host (Minecraft): a key binding, held or not.
package net.minecraft.client;

public class KeyMapping {
    public boolean down;

    /** isDown. */
    public boolean m_90857_() { return down; }
}
