// Stand-in for the host (Minecraft): a key binding, held or not.
package net.minecraft.client;

public class KeyMapping {
    public final String name;
    public boolean down;

    public KeyMapping(String name) { this.name = name; }

    /** isDown. */
    public boolean m_90857_() { return down; }
}
