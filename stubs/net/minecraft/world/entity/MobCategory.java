// Stand-in for the host (Minecraft): entity spawn category.
package net.minecraft.world.entity;

public enum MobCategory { MISC }
