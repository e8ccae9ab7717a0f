// Stand-in for Minecraft 1.21.1 (not the real game): where recipe builders save their recipes.
package net.minecraft.data.recipes;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for a recipe output: receives each recipe as its id and its JSON. */
public interface RecipeOutput {
    /** Receives one recipe. */
    void accept(ResourceLocation id, JsonObject recipeJson);
}
