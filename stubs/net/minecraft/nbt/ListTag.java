// Stand-in for the host (Minecraft): NBT list (type 9) of tags of one type.
package net.minecraft.nbt;

import java.util.ArrayList;

/**
 * Mixed tag types are accepted here; Minecraft rejects them.
 */
public class ListTag extends ArrayList<Tag> implements Tag {
    public byte id() { return 9; }
    public byte elementType() { return isEmpty() ? 0 : get(0).id(); }

    public float m_128775_(int i) { return i < size() && get(i) instanceof FloatTag f ? f.value() : 0f; }
    public CompoundTag m_128728_(int i) { return i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag(); }

    public ListTag copy() {
        ListTag l = new ListTag();
        for (Tag t : this) l.add(t.copy());
        return l;
    }
}
