// Stand-in for the host (Forge): a game registry (blocks, items, entity types...).
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<T> {
    void register(ResourceLocation key, T value);
    T getValue(ResourceLocation key);
    ResourceLocation getKey(T value);
}
