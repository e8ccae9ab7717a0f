// Stand-in for Minecraft 1.21.1 (not the real game): a named sound (no sound is played).
package net.minecraft.sounds;

public record SoundEvent(String name) {
}
