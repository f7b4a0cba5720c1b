/*
 * Maps ResourceLocation ids to definitions in a HashMap that takes new entries until freeze()
 * flips a one-way flag. After that, register throws, while get, all, keys and size keep reading
 * the same map.
 */
package DA.daphysix.registry;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * A small, mutable-then-frozen registry keyed by ResourceLocation.
 */
public final class CustomRegistry<T> {
    private final String name;
    private final Map<ResourceLocation, T> entries = new HashMap<>();
    private boolean frozen = false;

    public CustomRegistry(String name) {
        this.name = name;
    }

    /** Register an entry. Only callable before freeze(). */
    public void register(ResourceLocation id, T def) {
        if (frozen) throw new IllegalStateException("Registry '" + name + "' is frozen; register during mod construction only.");
        // The check is on the key, not the value, so an id registered with a null definition still
        // blocks re-registration even though get returns empty for it.
        if (entries.containsKey(id)) throw new IllegalArgumentException("Duplicate registration in '" + name + "': " + id);
        entries.put(id, def);
    }

    public Optional<T> get(ResourceLocation id) {
        return Optional.ofNullable(entries.get(id));
    }

    /** Live, unmodifiable view of all entries. */
    public Collection<Map.Entry<ResourceLocation, T>> all() {
        // The view reads the live map, so entries registered after a caller obtained it still show
        // through, but callers cannot add or remove through it.
        return Collections.unmodifiableSet(entries.entrySet());
    }

    public Collection<ResourceLocation> keys() {
        return Collections.unmodifiableSet(entries.keySet());
    }

    public int size() {
        return entries.size();
    }

    /** After this, register() throws. */
    public void freeze() {
        frozen = true;
    }

    public String name() {
        return name;
    }
}
