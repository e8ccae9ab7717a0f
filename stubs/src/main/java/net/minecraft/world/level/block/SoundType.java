// Stand-in for Minecraft 1.21.1 (not the real game): the sounds of a block (no sound is played).
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;

public record SoundType(SoundEvent getPlaceSound) {
    public static final SoundType STONE = new SoundType(new SoundEvent("block.stone.place"));
}
