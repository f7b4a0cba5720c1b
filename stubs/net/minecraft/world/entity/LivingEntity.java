// Stand-in for the host (Minecraft): a living entity with equipment.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Minecraft's LivingEntity spreads lerpTo over its steps; here it jumps.
 */
public abstract class LivingEntity extends Entity {
    /** yBodyRot / yBodyRotO: body yaw (degrees), now and at the previous tick. */
    public float f_20883_, f_20884_;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) { super(type, level); }

    /** tick: the body turns with the head. */
    @Override public void m_8119_() { f_20884_ = f_20883_; f_20883_ = m_146908_(); }

    /** getItemBySlot. */
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
}
