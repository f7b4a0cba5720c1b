// Stand-in for the host (Minecraft): draws one kind of block entity.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface BlockEntityRenderer<T extends BlockEntity> {
    /** render. */
    void m_6922_(T entity, float partialTicks, PoseStack pose, MultiBufferSource buffers, int light, int overlay);

    /** getViewDistance. */
    default int m_142163_() { return 64; }
}
