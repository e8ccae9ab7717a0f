// Stand-in for Minecraft 1.21.1 (not the real game): a biome, known by its id.
package net.minecraft.world.level.biome;

import net.minecraft.resources.ResourceLocation;

public record Biome(ResourceLocation id) {
    @Override
    public String toString() {
        return id.toString();
    }
}
