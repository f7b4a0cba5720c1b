// Stand-in for the host (Blaze3D): receives vertices.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public interface VertexConsumer {
    /** vertex(matrix, x, y, z). */
    VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z);
    /** color. */
    VertexConsumer m_85950_(float r, float g, float b, float a);
    /** uv. */
    VertexConsumer m_7421_(float u, float v);
    /** overlayCoords. */
    VertexConsumer m_86008_(int overlay);
    /** uv2 (light). */
    VertexConsumer m_85969_(int light);
    /** normal(matrix, x, y, z). */
    VertexConsumer m_252939_(Matrix3f matrix, float x, float y, float z);
    /** endVertex. */
    void m_5752_();
}
