/*
 * Draws a block entity's OBJ model, taken from the model cache by the block definition's model id,
 * centred horizontally in its block and scaled by the definition. Nothing is drawn while the
 * definition is null or the model is not cached.
 */
package DA.daphysix.client.renderer;

import DA.daphysix.api.BlockModelDef;
import DA.daphysix.block.CustomModelBlock;
import DA.daphysix.model.ModelCache;
import DA.daphysix.model.ObjModel;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

public class CustomModelBlockRenderer implements BlockEntityRenderer<CustomModelBlock.CustomModelBlockEntity> {

    public CustomModelBlockRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void m_6922_(CustomModelBlock.CustomModelBlockEntity be, float partialTicks,
                       PoseStack pose, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        BlockModelDef def = be.def();
        if (def == null) return;
        ObjModel model = ModelCache.get(def.model).orElse(null);
        if (model == null) return;

        pose.m_85836_();
        pose.m_85837_(0.5, 0.0, 0.5); // centre in the block
        // Scale follows the centring move, so the model grows around the block's horizontal centre
        // at its base rather than around the block corner.
        pose.m_85841_(def.scale, def.scale, def.scale);
        ObjRenderer.render(model, pose, buffers, packedLight, 1f);
        pose.m_85849_();
    }

    @Override
    public int m_142163_() { return 128; }
}
