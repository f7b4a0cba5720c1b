// Stand-in for the host (Minecraft): vanilla sounds.
package net.minecraft.sounds;

public final class SoundEvents {
    /** ARMOR_EQUIP_GENERIC. */
    public static final SoundEvent f_11677_ = new SoundEvent("item.armor.equip_generic");

    private SoundEvents() {}
}
