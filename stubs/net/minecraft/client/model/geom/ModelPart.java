// Stand-in for the host (Minecraft): a model part's pivot (pixels) and rotation (radians).
package net.minecraft.client.model.geom;

public class ModelPart {
    public float f_104200_, f_104201_, f_104202_, f_104203_, f_104204_, f_104205_;

    public ModelPart(float x, float y, float z) { f_104200_ = x; f_104201_ = y; f_104202_ = z; }
}
