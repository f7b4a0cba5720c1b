// Stand-in for the host (Minecraft): the humanoid model's parts at their standing pivots.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    /** head. */
    public final ModelPart f_102808_ = new ModelPart(0, 0, 0);
    /** body. */
    public final ModelPart f_102810_ = new ModelPart(0, 0, 0);
    /** rightLeg. */
    public final ModelPart f_102813_ = new ModelPart(-1.9f, 12, 0);
}
