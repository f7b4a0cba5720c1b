// Stand-in for the host (Minecraft): NBT string (8), double (6) and long array (12) values.
package net.minecraft.nbt;

record ValueTag(byte id, Object value) implements Tag {
    public Tag copy() { return value instanceof long[] a ? new ValueTag(id, a.clone()) : this; }

    @Override public String toString() { return value instanceof long[] a ? java.util.Arrays.toString(a) : String.valueOf(value); }
}
