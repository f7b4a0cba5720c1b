// Stand-in for the host (Minecraft): draws players with the humanoid model.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;

public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, HumanoidModel<AbstractClientPlayer>> {
    public PlayerRenderer(EntityRendererProvider.Context context) { super(context, new HumanoidModel<>()); }

    @Override
    public ResourceLocation m_5478_(AbstractClientPlayer player) { return new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png"); }
}
