// Stand-in for Minecraft 1.21.1 (not the real game): a shulker box, undyed or dyed.
package net.minecraft.world.level.block;

public class ShulkerBoxBlock extends Block {

    public ShulkerBoxBlock(float destroyTime, int flags) {
        super(destroyTime, flags);
    }
}
