// Stand-in for the host (Minecraft): entity values kept in sync with clients; set() notifies the entity.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final Entity entity;
    private final Map<Integer, Object> values = new TreeMap<>();
    private final Map<Integer, EntityDataAccessor<?>> accessors = new TreeMap<>();
    private boolean dirty;

    public SynchedEntityData(Entity entity) { this.entity = entity; }

    /** defineId. */
    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    /** define. */
    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        accessors.put(key.id(), key);
        values.put(key.id(), value);
    }

    /** set: notifies the entity when the value changes. */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        if (!accessors.containsKey(key.id())) throw new IllegalArgumentException("Unknown data id " + key.id());
        if (Objects.equals(values.get(key.id()), value)) return;
        values.put(key.id(), value);
        dirty = true;
        entity.m_7350_(key);
    }

    /** get. */
    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) { return (T) values.get(key.id()); }

    public boolean isDirty() { return dirty; }
    public List<Object> values() { return List.copyOf(values.values()); }

    /** Writes every value (the spawn packet) or only what changed since the last call. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void write(FriendlyByteBuf buf, boolean all) {
        List<Integer> ids = new ArrayList<>(all || dirty ? values.keySet() : List.of());
        dirty = false;
        buf.m_130130_(ids.size());
        for (int id : ids) {
            buf.m_130130_(id);
            ((EntityDataSerializer) accessors.get(id).serializer()).write(buf, values.get(id));
        }
    }

    /** Applies values written by {@link #write}, notifying the entity of each. */
    public void read(FriendlyByteBuf buf) {
        for (int n = buf.m_130242_(); n > 0; n--) set(accessors.get(buf.m_130242_()), buf);
    }

    private <T> void set(EntityDataAccessor<T> key, FriendlyByteBuf buf) {
        values.put(key.id(), key.serializer().read(buf));
        entity.m_7350_(key);
    }
}
