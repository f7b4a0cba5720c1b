/*
 * Draws a vehicle as its cached OBJ model, rotated by the body's orientation interpolated between
 * ticks and scaled by the vehicle definition. No translation is added, so the model turns about
 * the pose origin. Rendering stops early when the definition is null or the model is not cached.
 */
package DA.daphysix.client.renderer;

import DA.daphysix.Daphysix;
import DA.daphysix.api.VehicleDef;
import DA.daphysix.entity.VehicleEntity;
import DA.daphysix.model.ModelCache;
import DA.daphysix.model.ObjModel;
import DA.daphysix.physics.Quat;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class VehicleEntityRenderer extends EntityRenderer<VehicleEntity> {

    public VehicleEntityRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // Shadow radius, wider than the prop's 0.4 and the ragdoll's 0.5.
        this.f_114477_ = 1.0f;
    }

    @Override
    public void m_7392_(VehicleEntity entity, float entityYaw, float partialTicks,
                       PoseStack pose, MultiBufferSource buffers, int packedLight) {
        VehicleDef def = entity.getDef();
        if (def == null) return;
        ObjModel model = ModelCache.get(def.model).orElse(null);
        if (model == null) return;

        pose.m_85836_();
        Quat rot = Quat.interpolate(entity.body.prevRotation, entity.body.rotation, partialTicks);
        pose.m_252781_(rot.toJoml());
        pose.m_85841_(def.scale, def.scale, def.scale);
        ObjRenderer.render(model, pose, buffers, packedLight, 1f);
        pose.m_85849_();

        // This runs after the pop, so the base renderer's own drawing gets neither the vehicle's
        // rotation nor its scale.
        super.m_7392_(entity, entityYaw, partialTicks, pose, buffers, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(VehicleEntity e) {
        VehicleDef def = e.getDef();
        return def != null ? def.model : new ResourceLocation(Daphysix.MODID, "missing");
    }
}
