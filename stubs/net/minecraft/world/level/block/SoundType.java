// Stand-in for the host (Minecraft): block sounds.
package net.minecraft.world.level.block;

public class SoundType {
    /** STONE. */
    public static final SoundType f_56742_ = new SoundType("stone");
    public final String name;

    public SoundType(String name) { this.name = name; }
}
