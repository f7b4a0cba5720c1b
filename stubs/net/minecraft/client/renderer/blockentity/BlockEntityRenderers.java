// Stand-in for the host (Minecraft): block entity renderer providers by type.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BlockEntityRenderers {
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> PROVIDERS = new HashMap<>();

    private BlockEntityRenderers() {}

    /** register. */
    public static <T extends BlockEntity> void m_173590_(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    /** Creates the renderer of each registered type. */
    public static Map<BlockEntityType<?>, BlockEntityRenderer<?>> createRenderers() {
        Map<BlockEntityType<?>, BlockEntityRenderer<?>> out = new HashMap<>();
        BlockEntityRendererProvider.Context ctx = new BlockEntityRendererProvider.Context();
        // Minecraft wraps a provider's failure in an IllegalStateException naming the type, but
        // here the exception escapes unchanged.
        PROVIDERS.forEach((type, p) -> out.put(type, p.create(ctx)));
        return out;
    }
}
