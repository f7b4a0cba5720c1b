/*
 * Draws a physics prop as its cached OBJ model, rotated by the body's orientation blended between
 * the last two ticks and scaled by the prop definition. The blend is a shortest-path normalised
 * lerp; the base renderer runs after the pose pop, so it sees no rotation or scale.
 */
package DA.daphysix.client.renderer;

import DA.daphysix.Daphysix;
import DA.daphysix.api.PropDef;
import DA.daphysix.entity.PropEntity;
import DA.daphysix.model.ModelCache;
import DA.daphysix.model.ObjModel;
import DA.daphysix.physics.Quat;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.joml.Quaternionf;

public class PropEntityRenderer extends EntityRenderer<PropEntity> {

    public PropEntityRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // Shadow radius, as in the ragdoll renderer.
        this.f_114477_ = 0.4f;
    }

    @Override
    public void m_7392_(PropEntity entity, float entityYaw, float partialTicks,
                       PoseStack pose, MultiBufferSource buffers, int packedLight) {
        PropDef def = entity.getDef();
        if (def == null) return;
        ObjModel model = ModelCache.get(def.model).orElse(null);
        if (model == null) return;

        Quat interp = nlerp(entity.body.prevRotation, entity.body.rotation, partialTicks);

        pose.m_85836_();
        pose.m_252781_(new Quaternionf(
                interp.x, interp.y, interp.z, interp.w));
        pose.m_85841_(def.scale, def.scale, def.scale);

        ObjRenderer.render(model, pose, buffers, packedLight, 1f);
        pose.m_85849_();

        super.m_7392_(entity, entityYaw, partialTicks, pose, buffers, packedLight);
    }

    /** Normalised linear interpolation (nlerp) between two rotations. */
    private static Quat nlerp(Quat a, Quat b, float t) {
        // Ensure shortest path
        float dot = a.x*b.x + a.y*b.y + a.z*b.z + a.w*b.w;
        // A negative dot product negates b so the blend takes the shorter way: with a = (0,0,0,1)
        // and b = (0,0,0,-1) the result stays at (0,0,0,1) instead of passing through a zero
        // quaternion at t = 0.5.
        float sign = dot < 0 ? -1 : 1;
        Quat out = new Quat(
            a.x + (sign*b.x - a.x)*t,
            a.y + (sign*b.y - a.y)*t,
            a.z + (sign*b.z - a.z)*t,
            a.w + (sign*b.w - a.w)*t);
        // Linear blending shortens the result; halfway from identity to 90 degrees about Y has
        // length about 0.92, so it is rescaled to unit length.
        out.normalize();
        return out;
    }

    @Override
    public ResourceLocation m_5478_(PropEntity e) {
        PropDef def = e.getDef();
        return def != null ? def.model : new ResourceLocation(Daphysix.MODID, "missing");
    }
}
