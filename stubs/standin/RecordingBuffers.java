// Stand-in for the host (Minecraft): a buffer source that records what is drawn instead of drawing it.
package standin;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class RecordingBuffers implements MultiBufferSource {
    /** The vertices given for one render type, and the bounds of their transformed positions. */
    public static final class Record implements VertexConsumer {
        public int vertices;
        public final Vector3f min = new Vector3f(Float.POSITIVE_INFINITY), max = new Vector3f(Float.NEGATIVE_INFINITY);

        @Override public VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
            Vector3f p = matrix.transformPosition(new Vector3f(x, y, z));
            min.min(p);
            max.max(p);
            vertices++;
            return this;
        }
        /**
         * Colour, texture, overlay, light and normal are dropped, and ending a vertex does
         * nothing, whereas a real vertex buffer stores each attribute; only positions are
         * recorded.
         */
        @Override public VertexConsumer m_85950_(float r, float g, float b, float a) { return this; }
        @Override public VertexConsumer m_7421_(float u, float v) { return this; }
        @Override public VertexConsumer m_86008_(int overlay) { return this; }
        @Override public VertexConsumer m_85969_(int light) { return this; }
        @Override public VertexConsumer m_252939_(Matrix3f matrix, float x, float y, float z) { return this; }
        @Override public void m_5752_() {}
    }

    public final Map<RenderType, Record> records = new LinkedHashMap<>();

    @Override public VertexConsumer m_6299_(RenderType type) { return records.computeIfAbsent(type, t -> new Record()); }

    public String report() {
        StringBuilder sb = new StringBuilder();
        records.forEach((type, r) -> sb.append(String.format(" | %s %s : %d sommets de (%.2f, %.2f, %.2f) à (%.2f, %.2f, %.2f)",
                type.name(), type.texture(), r.vertices, r.min.x, r.min.y, r.min.z, r.max.x, r.max.y, r.max.z)));
        return sb.toString();
    }
}
