// Stand-in for the host (Minecraft): NBT compound (type 10), named tags.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public byte id() { return 10; }

    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.tags.put(k, v.copy()));
        return c;
    }

    public void m_128365_(String key, Tag tag) { tags.put(key, tag); }
    public boolean m_128441_(String key) { return tags.containsKey(key); }

    public void m_128359_(String key, String v) { tags.put(key, new ValueTag((byte) 8, v)); }
    public String m_128461_(String key) { return value(key, 8) instanceof String s ? s : ""; }
    public void m_128350_(String key, float v) { tags.put(key, FloatTag.m_128566_(v)); }
    /**
     * Only a FloatTag counts here, and only a double tag for getDouble; Minecraft converts any
     * numeric tag, giving 0 otherwise.
     */
    public float m_128457_(String key) { return tags.get(key) instanceof FloatTag f ? f.value() : 0f; }
    public void m_128388_(String key, long[] v) { tags.put(key, new ValueTag((byte) 12, v.clone())); }
    public long[] m_128467_(String key) { return value(key, 12) instanceof long[] a ? a.clone() : new long[0]; }
    public void putDouble(String key, double v) { tags.put(key, new ValueTag((byte) 6, v)); }
    public double getDouble(String key) { return value(key, 6) instanceof Double d ? d : 0d; }

    /** getList: empty when absent or holding another element type. */
    public ListTag m_128437_(String key, int type) {
        return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.elementType() == type) ? l : new ListTag();
    }

    private Object value(String key, int type) {
        return tags.get(key) instanceof ValueTag v && v.id() == type ? v.value() : null;
    }

    @Override public String toString() { return tags.toString(); }
}
