// Stand-in for the host (Minecraft): NBT float (type 5).
package net.minecraft.nbt;

public record FloatTag(float value) implements Tag {
    public static FloatTag m_128566_(float v) { return new FloatTag(v); }
    public byte id() { return 5; }
    public Tag copy() { return this; }

    @Override public String toString() { return value + "f"; }
}
