// Stand-in for Minecraft 1.21.1 (not the real game): the vanilla items that the mod's lines name, plus an iron pickaxe
// and an iron axe. Every block's item is registered with the block.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item GOLDEN_APPLE = register("golden_apple", new Item(new Item.Properties()));
    public static final Item PINK_WOOL = Blocks.PINK_WOOL.asItem();
    /**
     * Mineable blocks are chosen by name pattern here, while Minecraft uses block tags.
     */
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new DiggerItem(6.0f,
            path -> path.endsWith("_ore") || path.contains("stone") || path.contains("deepslate"), new Item.Properties()));
    public static final Item IRON_AXE = register("iron_axe", new DiggerItem(6.0f,
            path -> path.endsWith("_log") || path.endsWith("_stem"), new Item.Properties()));

    private Items() {
    }

    private static Item register(String path, Item item) {
        BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(path), item);
        return item;
    }
}
