// Stand-in for the host (Minecraft): an NBT value; id() is its type number.
package net.minecraft.nbt;

public interface Tag {
    byte id();
    Tag copy();
}
