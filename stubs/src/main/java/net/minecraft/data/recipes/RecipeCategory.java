// Stand-in for Minecraft 1.21.1 (not the real game): the recipe book categories of data generation.
package net.minecraft.data.recipes;

import java.util.Locale;

/** Stand-in for the recipe categories a recipe builder is given. */
public enum RecipeCategory {
    BUILDING_BLOCKS,
    DECORATIONS,
    REDSTONE,
    TRANSPORTATION,
    TOOLS,
    COMBAT,
    FOOD,
    BREWING,
    MISC;

    /** The lower-case name, such as {@code misc} or {@code building_blocks}. */
    public String getFolderName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
