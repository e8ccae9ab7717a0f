// Stand-in for Minecraft 1.21.1 (not the real game): sound categories (no sound is played).
package net.minecraft.sounds;

public enum SoundSource {
    MASTER, BLOCKS, NEUTRAL, PLAYERS, AMBIENT
}
