// Stand-in for Minecraft 1.21.1 (not the real game): a registry of ids and values.
package net.minecraft.core;

import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> {
    ResourceKey<? extends Registry<T>> key();

    ResourceLocation getKey(T value);

    T get(ResourceLocation id);

    Set<ResourceLocation> keySet();

    /** Stand-in: adds an entry (the host's registry event and the vanilla constants use it). */
    void register(ResourceLocation id, T value);
}
