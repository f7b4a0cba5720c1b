// Stand-in for the host (Minecraft): how vertices are drawn, with which texture.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public record RenderType(String name, ResourceLocation texture) {
    /** entitySolid(texture). */
    public static RenderType m_110452_(ResourceLocation texture) { return new RenderType("entity_solid", texture); }
}
