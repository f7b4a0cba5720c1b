/*
 * Draws a ragdoll by placing each bone's meshes at that bone's interpolated position and rotation.
 * Positions are taken relative to the root body's interpolated position, so the root lands at the
 * pose origin. For each definition bone with a rigid body, only meshes whose group matches the
 * bone's mesh group are drawn, one single-mesh model at a time.
 */
package DA.daphysix.client.renderer;

import DA.daphysix.Daphysix;
import DA.daphysix.api.RagdollDef;
import DA.daphysix.entity.RagdollEntity;
import DA.daphysix.model.ModelCache;
import DA.daphysix.model.ObjModel;
import DA.daphysix.physics.Quat;
import DA.daphysix.physics.RigidBody;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class RagdollEntityRenderer extends EntityRenderer<RagdollEntity> {

    public RagdollEntityRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.5f; // shadow radius
    }

    @Override
    public void m_7392_(RagdollEntity entity, float entityYaw, float partialTicks,
                       PoseStack pose, MultiBufferSource buffers, int packedLight) {
        RagdollDef def = entity.getDef();
        if (def == null) return;
        ObjModel model = ModelCache.get(def.model).orElse(null);
        if (model == null) return;

        // Root body interpolated position
        var root = entity.body;
        // Blend between ticks: prev 1.0, current 2.0 and partial tick 0.25 give 1.25.
        double ax = root.prevPosition.x + (root.position.x - root.prevPosition.x) * partialTicks;
        double ay = root.prevPosition.y + (root.position.y - root.prevPosition.y) * partialTicks;
        double az = root.prevPosition.z + (root.position.z - root.prevPosition.z) * partialTicks;

        // Render each bone mesh group
        for (var bone : def.bones) {
            RigidBody rb = entity.bones.get(bone.name);
            // Bones named in the definition but missing from the entity's bone map are skipped.
            if (rb == null) continue;

            float bx = rb.prevPosition.x + (rb.position.x - rb.prevPosition.x) * partialTicks;
            float by = rb.prevPosition.y + (rb.position.y - rb.prevPosition.y) * partialTicks;
            float bz = rb.prevPosition.z + (rb.position.z - rb.prevPosition.z) * partialTicks;

            pose.m_85836_();
            // Offset from the root: a bone at x 10.5 with the root at x 10 moves 0.5.
            pose.m_85837_(bx - ax, by - ay, bz - az);

            Quat interp = Quat.interpolate(rb.prevRotation, rb.rotation, partialTicks);
            pose.m_252781_(interp.toJoml());
            pose.m_85841_(def.scale, def.scale, def.scale);
            // The offset is subtracted after rotation and scale, so the model point at the offset
            // lands on the body's position and the mesh turns around it.
            pose.m_252880_(-bone.offset[0], -bone.offset[1], -bone.offset[2]);

            // Render only the meshes belonging to this bone
            for (var mesh : model.meshes.values()) {
                if (!bone.meshGroup.equals(mesh.group)) continue;
                // Wrap the single mesh in a temporary model for rendering
                var tmp = new ObjModel(model.source);
                // Each matching mesh gets its own fresh model, since ObjRenderer draws every mesh
                // of the model it is given.
                tmp.meshes.put(mesh.name, mesh);
                ObjRenderer.render(tmp, pose, buffers, packedLight, 1f);
            }
            pose.m_85849_();
        }

        super.m_7392_(entity, entityYaw, partialTicks, pose, buffers, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(RagdollEntity e) {
        RagdollDef def = e.getDef();
        return def != null ? def.model : new ResourceLocation(Daphysix.MODID, "missing");
    }
}
