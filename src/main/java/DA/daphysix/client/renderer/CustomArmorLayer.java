/*
 * Draws OBJ armor models over a player after the player is rendered, for each armor slot that
 * holds a CustomArmorItem. For each such slot it gets the cached model and rebuilds the player
 * model's frame from body yaw, flip, scale and height. It then moves to the chosen body part's
 * pivot and rotation and applies the definition's offset and scale before handing off to
 * ObjRenderer. Each slot's transforms sit between a pose push and pop, so they never stack across
 * slots.
 */
package DA.daphysix.client.renderer;

import DA.daphysix.Daphysix;
import DA.daphysix.api.ArmorDef;
import DA.daphysix.item.CustomArmorItem;
import DA.daphysix.model.ModelCache;
import DA.daphysix.model.ObjModel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Quaternionf;

/**
 * Renders armor models on worn CustomArmorItems.
 * We render at the head/chest/legs/boots anchor of the player's body parts.
 * Hooked after player rendering, positioned via the player model's ModelPart transforms.
 */
@Mod.EventBusSubscriber(modid = Daphysix.MODID, value = Dist.CLIENT)
public final class CustomArmorLayer {

    private CustomArmorLayer() {}

    @SubscribeEvent
    public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
        // Only client-side players are handled; any other entity returns before the pose is
        // touched.
        if (!(event.getEntity() instanceof AbstractClientPlayer player)) return;
        var poseStack      = event.getPoseStack();
        var buffers        = event.getMultiBufferSource();
        int packedLight    = event.getPackedLight();

        for (EquipmentSlot slot : new EquipmentSlot[]{
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
        }) {
            ItemStack stack = player.m_6844_(slot);
            // Empty stacks and other armor items fail this test, so the slot is skipped.
            if (!(stack.m_41720_() instanceof CustomArmorItem armor)) continue;
            ArmorDef def = armor.def();
            ObjModel model = ModelCache.get(def.model).orElse(null);
            if (model == null) continue;

            PlayerRenderer pr = (PlayerRenderer) Minecraft.m_91087_()
                    .m_91290_().m_114382_(player);
            HumanoidModel<?> human = pr.m_7200_();

            // Pick the correct body part anchor
            ModelPart anchor = switch (slot) {
                case HEAD  -> human.f_102808_;
                case CHEST -> human.f_102810_;
                case LEGS  -> human.f_102813_;
                // Boots reuse the leggings' part, and the default arm is never reached because the
                // loop only visits these four slots.
                case FEET  -> human.f_102813_;
                default    -> human.f_102810_;
            };

            poseStack.m_85836_();
            // Same frame as the player model: body yaw, flip, scale and height
            float bodyYaw = Mth.m_14189_(event.getPartialTick(), player.f_20884_, player.f_20883_);
            poseStack.m_252781_(new Quaternionf().rotationY((float) Math.toRadians(180f - bodyYaw)));
            poseStack.m_85841_(-0.9375f, -0.9375f, 0.9375f);
            poseStack.m_252880_(0f, -1.501f, 0f);
            // Translate to part centre + apply anchor rotation
            poseStack.m_252880_(anchor.f_104200_ / 16f, anchor.f_104201_ / 16f, anchor.f_104202_ / 16f);
            poseStack.m_252781_(new Quaternionf().rotationZYX(anchor.f_104205_, anchor.f_104204_, anchor.f_104203_));
            // The offset follows the part rotation, so it is measured in the rotated part's frame;
            // scale comes last, so it enlarges the model without stretching the offset.
            poseStack.m_252880_(def.anchorOffset[0], def.anchorOffset[1], def.anchorOffset[2]);
            poseStack.m_85841_(def.scale, def.scale, def.scale);

            ObjRenderer.render(model, poseStack, buffers, packedLight, 1f);
            poseStack.m_85849_();
        }
    }
}
