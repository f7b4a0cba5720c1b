// Stand-in for the host (Minecraft): math helpers.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static int m_14107_(double v) { return (int) Math.floor(v); }

    /** rotLerp: from start toward end (degrees) by the shorter way. */
    public static float m_14189_(float delta, float start, float end) {
        float d = (end - start) % 360f;
        if (d >= 180f) d -= 360f;
        if (d < -180f) d += 360f;
        return start + delta * d;
    }
}
