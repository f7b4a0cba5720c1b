// Stand-in for the host (Forge): player rendering events.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

/**
 * Extends Event directly; Forge's RenderPlayerEvent extends PlayerEvent, so PlayerEvent listeners
 * also receive it there.
 */
public class RenderPlayerEvent extends Event {
    private final Player player;
    private final PoseStack poseStack;
    private final MultiBufferSource buffers;
    private final int packedLight;
    private final float partialTick;

    public RenderPlayerEvent(Player player, PoseStack poseStack, MultiBufferSource buffers, int packedLight, float partialTick) {
        this.player = player;
        this.poseStack = poseStack;
        this.buffers = buffers;
        this.packedLight = packedLight;
        this.partialTick = partialTick;
    }

    public Player getEntity() { return player; }
    public PoseStack getPoseStack() { return poseStack; }
    public MultiBufferSource getMultiBufferSource() { return buffers; }
    public int getPackedLight() { return packedLight; }
    public float getPartialTick() { return partialTick; }

    public static class Post extends RenderPlayerEvent {
        public Post(Player player, PoseStack poseStack, MultiBufferSource buffers, int packedLight, float partialTick) {
            super(player, poseStack, buffers, packedLight, partialTick);
        }
    }
}
