// Stand-in for the host (Minecraft): a texture made from an image in memory.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    /**
     * The image is ignored; Minecraft uploads it.
     */
    public DynamicTexture(NativeImage pixels) {}
}
