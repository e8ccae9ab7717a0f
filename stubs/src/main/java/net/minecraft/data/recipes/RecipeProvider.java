// Stand-in for Minecraft 1.21.1 (not the real game): the data provider that writes recipe files.
package net.minecraft.data.recipes;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import net.minecraft.advancements.Criterion;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

/**
 * Stand-in for the recipe provider: once the registries are ready, collects the recipes that
 * {@link #buildRecipes} saves and writes each to {@code <output>/data/<ns>/recipe/<path>.json}, pretty printed.
 */
public abstract class RecipeProvider implements DataProvider {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private final PackOutput output;
    private final CompletableFuture<HolderLookup.Provider> registries;

    public RecipeProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        this.output = output;
        this.registries = registries;
    }

    /** Saves this provider's recipes into the output. */
    protected abstract void buildRecipes(RecipeOutput output);

    /** Unlocks a recipe when the player's inventory holds the item. */
    protected static Criterion<ResourceLocation> has(ItemLike item) {
        return new Criterion<>("minecraft:inventory_changed", BuiltInRegistries.ITEM.getKey(item.asItem()));
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cachedOutput) {
        return registries.thenRun(() -> {
            Map<ResourceLocation, JsonObject> recipes = new LinkedHashMap<>();
            buildRecipes(recipes::put);
            for (Map.Entry<ResourceLocation, JsonObject> recipe : recipes.entrySet()) {
                ResourceLocation id = recipe.getKey();
                Path path = output.getOutputFolder().resolve("data").resolve(id.getNamespace())
                        .resolve("recipe").resolve(id.getPath() + ".json");
                byte[] data = (GSON.toJson(recipe.getValue()) + "\n").getBytes(StandardCharsets.UTF_8);
                try {
                    cachedOutput.writeIfNeeded(path, data);
                } catch (IOException e) {
                    throw new UncheckedIOException("Couldn't write recipe " + id + " to " + path, e);
                }
            }
        });
    }

    @Override
    public String getName() {
        return "Recipes";
    }
}
