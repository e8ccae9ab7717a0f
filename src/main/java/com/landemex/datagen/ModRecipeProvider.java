/*
 * Generates one shaped crafting recipe at data-generation time. It makes the spawn item from a 3×3
 * grid with diamonds in the corners, pink wool on the edges and a golden apple in the centre. The
 * RecipeProvider base class calls buildRecipes and writes each saved recipe to the pack output.
 */
package com.landemex.datagen;

import com.landemex.item.ModItems;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.conditions.IConditionBuilder;

/**
 * Recipe provider for AI Girlfriend mod.
 */
public class ModRecipeProvider extends RecipeProvider implements IConditionBuilder {

    public ModRecipeProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries);
    }

    /**
     * The recipe unlocks in the recipe book once a diamond is obtained. Calling save with no
     * explicit id names the recipe after its result item.
     */
    @Override
    protected void buildRecipes(RecipeOutput output) {
        // Girlfriend Spawn - 4 diamonds + 4 pink wool + 1 golden apple
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.GIRLFRIEND_SPAWN.get())
                .pattern("DWD")
                .pattern("WAW")
                .pattern("DWD")
                .define('D', Items.DIAMOND)
                .define('W', Items.PINK_WOOL)
                .define('A', Items.GOLDEN_APPLE)
                .unlockedBy("has_diamond", has(Items.DIAMOND))
                .save(output);
    }
}
