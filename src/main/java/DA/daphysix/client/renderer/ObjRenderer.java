package DA.daphysix.client.renderer;

import DA.daphysix.client.ExternalTextures;
import DA.daphysix.model.ObjModel;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Generic OBJ Wavefront renderer using VertexConsumer pipeline.
 * The entity, block and armor renderers delegate here.
 *
 * Each mesh may have its own external texture.
 */
public final class ObjRenderer {

    private ObjRenderer() {}

    /**
     * Render all meshes in {@code model} using current PoseStack transform.
     *
     * @param model      loaded OBJ model
     * @param pose       current transform stack
     * @param bufferSource buffer source
     * @param packedLight  light packed value
     * @param scale      additional scale multiplier (1 = model's natural scale)
     */
    public static void render(ObjModel model, PoseStack pose,
                              MultiBufferSource bufferSource,
                              int packedLight, float scale) {
        // A null model draws nothing.
        if (model == null) return;

        // Both matrices are read once, since nothing below changes the pose; every mesh shares the
        // same transform.
        var matrix = pose.m_85850_().m_252922_();
        var normal = pose.m_85850_().m_252943_();

        for (var mesh : model.meshes.values()) {
            // Empty meshes are skipped before any texture lookup or buffer request.
            if (mesh.triangles.isEmpty()) continue;

            // Resolve texture
            ResourceLocation tex = ExternalTextures.resolve(mesh.texture);

            // Use entitySolid pipeline (backface culled, not blended)
            VertexConsumer vc = bufferSource.m_6299_(RenderType.m_110452_(tex));

            for (var tri : mesh.triangles) {
                emitVertex(vc, matrix, normal, tri.a, scale, packedLight);
                emitVertex(vc, matrix, normal, tri.b, scale, packedLight);
                emitVertex(vc, matrix, normal, tri.c, scale, packedLight);
                // Emit c again to form the fourth corner of a degenerate quad,
                // since the entity render type draws quads
                emitVertex(vc, matrix, normal, tri.c, scale, packedLight);
            }
        }
    }

    /**
     * Scale multiplies only the positions before the matrix; normals are left unscaled, so a scale
     * of 2 doubles size without changing lighting. Colour is fixed white so the texture shows
     * unchanged.
     */
    private static void emitVertex(VertexConsumer vc, Matrix4f matrix,
                                    Matrix3f normal, ObjModel.Vertex v,
                                    float scale, int light) {
        vc.m_252986_(matrix, v.x * scale, v.y * scale, v.z * scale)
          .m_85950_(1f, 1f, 1f, 1f)
          .m_7421_(v.u, v.v)
          .m_86008_(OverlayTexture.f_118083_)
          .m_85969_(light)
          .m_252939_(normal, v.nx, v.ny, v.nz)
          .m_5752_();
    }
}
