// Stand-in for the host (Minecraft): math helpers.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static int m_14107_(double v) { return (int) Math.floor(v); }
}
