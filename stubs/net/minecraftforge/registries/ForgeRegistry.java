// Stand-in for the host (Forge): registry by id; an id registers once.
package net.minecraftforge.registries;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<T> implements IForgeRegistry<T> {
    private final Map<ResourceLocation, T> byKey = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();

    @Override public void register(ResourceLocation key, T value) {
        if (byKey.containsKey(key)) throw new IllegalStateException("Duplicate registration " + key);
        byKey.put(key, value);
        keys.put(value, key);
    }
    /**
     * An unknown key gives null here, unlike Forge, which returns a defaulted registry's default
     * value.
     */
    @Override public T getValue(ResourceLocation key) { return byKey.get(key); }
    @Override public ResourceLocation getKey(T value) { return keys.get(value); }
}
