/*
 * Gives renderers a usable texture id for any model texture. A null id maps to a lazily made 1x1
 * light-grey texture, and ids not served by ExternalModels pass through. External PNGs are
 * validated, size-checked, loaded into a DynamicTexture and registered under their own id.
 * Successes and failures are remembered, so each file is read at most once until clear releases
 * them.
 */
package DA.daphysix.client;

import DA.daphysix.Daphysix;
import DA.daphysix.packs.ExternalModels;
import DA.daphysix.packs.ModelPack;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.LoggerFactory;

/**
 * Loads model PNG textures from disk (client pack or downloaded server pack)
 * and registers them with the texture manager. Invalid files fall back to the
 * missing texture instead of breaking rendering.
 */
public final class ExternalTextures {

    /**
     * Ids registered with the texture manager by resolve; clear releases exactly these.
     */
    private static final Set<ResourceLocation> LOADED = new HashSet<>();
    /**
     * Failed ids stay on the missing texture, with no retry, until clear.
     */
    private static final Set<ResourceLocation> FAILED = new HashSet<>();
    private static final ResourceLocation WHITE =
            new ResourceLocation(Daphysix.MODID, "runtime/white");
    /**
     * Tracks whether WHITE is registered, so it is made once and released only if it exists.
     */
    private static boolean whiteLoaded;

    public static ResourceLocation resolve(ResourceLocation id) {
        TextureManager manager = Minecraft.m_91087_().m_91097_();
        if (id == null) {
            if (!whiteLoaded) {
                NativeImage pixel = new NativeImage(1, 1, false);
                pixel.m_84988_(0, 0, 0xFFDDDDDD); // Light grey.
                manager.m_118495_(WHITE, new DynamicTexture(pixel));
                whiteLoaded = true;
            }
            return WHITE;
        }
        // Ids not served by ExternalModels are returned unchanged for normal resource loading.
        if (!ExternalModels.isExternal(id)) return id;
        if (FAILED.contains(id)) return MissingTextureAtlasSprite.m_118071_();
        if (LOADED.contains(id)) return id;
        try {
            // Validate the header before NativeImage touches untrusted bytes.
            try (InputStream header = ExternalModels.open(id)) {
                ModelPack.validatePng(header);
            }
            // A second stream is opened because validating the header consumes the first.
            try (InputStream in = ExternalModels.open(id)) {
                NativeImage image = NativeImage.m_85058_(in);
                // Either side over 8192 fails; 8192x16 passes and 8193x1 fails. The image is
                // closed before throwing so its memory is freed.
                if (image.m_84982_() > 8_192 || image.m_85084_() > 8_192) {
                    image.close();
                    throw new IOException("Texture superieure a 8192 pixels");
                }
                manager.m_118495_(id, new DynamicTexture(image));
                LOADED.add(id);
                return id;
            }
        } catch (IOException | RuntimeException e) {
            FAILED.add(id);
            LoggerFactory.getLogger("daphysix/textures")
                    .warn("Texture {} : {}", id, e.getMessage());
            return MissingTextureAtlasSprite.m_118071_();
        }
    }

    public static void clear() {
        TextureManager manager = Minecraft.m_91087_().m_91097_();
        // Releases every loaded texture, so the next resolve reloads it from disk.
        for (ResourceLocation id : LOADED) manager.m_118513_(id);
        if (whiteLoaded) manager.m_118513_(WHITE);
        LOADED.clear();
        FAILED.clear();
        whiteLoaded = false;
    }
}
