// Stand-in for the host (Minecraft): a sound.
package net.minecraft.sounds;

public record SoundEvent(String name) {
}
