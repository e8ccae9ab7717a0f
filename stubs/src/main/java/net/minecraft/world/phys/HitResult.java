// Stand-in for Minecraft 1.21.1 (not the real game): the result of a ray cast.
package net.minecraft.world.phys;

/**
 * Holds no location, unlike Minecraft's.
 */
public abstract class HitResult {
    public abstract Type getType();

    public enum Type {
        MISS, BLOCK, ENTITY
    }
}
