// Stand-in for Minecraft 1.21.1 (not the real game): a tool that mines its blocks faster (pickaxe: stone and ores;
// axe: logs and stems).
package net.minecraft.world.item;

import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

public class DiggerItem extends Item {
    private final float speed;
    private final Predicate<String> mineable;

    public DiggerItem(float speed, Predicate<String> mineable, Properties properties) {
        super(properties.stacksTo(1));
        this.speed = speed;
        this.mineable = mineable;
    }

    @Override
    public float getDestroySpeed(ItemStack stack, BlockState state) {
        return mineable.test(BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath()) ? speed : 1.0f;
    }
}
