// Stand-in for the host (Minecraft): the registered textures by id.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    /** register: replaces any texture under the same id. */
    public void m_118495_(ResourceLocation id, AbstractTexture texture) { textures.put(id, texture); }

    /** release. */
    public void m_118513_(ResourceLocation id) { textures.remove(id); }

    /**
     * An unknown id gives null; Minecraft loads one instead.
     */
    public AbstractTexture getTexture(ResourceLocation id) { return textures.get(id); }
}
