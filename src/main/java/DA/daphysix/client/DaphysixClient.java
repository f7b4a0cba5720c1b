/*
 * Client-only mod-bus wiring: registers the renderers for the three entity types and the shared
 * custom-model block entity type, and adds a reload listener that drops parsed models and external
 * textures whenever client resources reload.
 */
package DA.daphysix.client;

import DA.daphysix.Daphysix;
import DA.daphysix.block.CustomModelBlock;
import DA.daphysix.client.renderer.CustomModelBlockRenderer;
import DA.daphysix.client.renderer.PropEntityRenderer;
import DA.daphysix.client.renderer.RagdollEntityRenderer;
import DA.daphysix.client.renderer.VehicleEntityRenderer;
import DA.daphysix.entity.SpawnHelper;
import DA.daphysix.model.ModelCache;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-only wiring: renderers and model cache invalidation. */
@Mod.EventBusSubscriber(modid = Daphysix.MODID, bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class DaphysixClient {

    private DaphysixClient() {}

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(SpawnHelper.VEHICLE.get(), VehicleEntityRenderer::new);
        event.registerEntityRenderer(SpawnHelper.PROP.get(), PropEntityRenderer::new);
        event.registerEntityRenderer(SpawnHelper.RAGDOLL.get(), RagdollEntityRenderer::new);
        // The block entity renderer is registered once for BE_TYPE, so it serves every custom
        // model block.
        BlockEntityRenderers.m_173590_(CustomModelBlock.BE_TYPE.get(),
                CustomModelBlockRenderer::new);
    }

    /** Drops parsed models and external textures when resources reload. */
    @SubscribeEvent
    public static void onReloadListeners(RegisterClientReloadListenersEvent event) {
        // No preparation work is done; the listener passes the barrier with no data, then clears
        // both caches on the game executor, which keeps texture-manager calls on the game thread.
        event.registerReloadListener((barrier, resourceManager,
                preparationsProfiler, reloadProfiler, backgroundExecutor, gameExecutor) ->
                barrier.m_6769_(null).thenRunAsync(() -> {
                    ModelCache.invalidate();
                    ExternalTextures.clear();
                }, gameExecutor));
    }
}
