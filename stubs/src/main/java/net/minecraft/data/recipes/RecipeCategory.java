// Stand-in for Minecraft 1.21.1 (not the real game): the recipe book categories of data generation.
package net.minecraft.data.recipes;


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
    MISC
}
