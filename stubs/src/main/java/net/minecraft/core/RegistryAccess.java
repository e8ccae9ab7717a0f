// Stand-in for Minecraft 1.21.1 (not the real game): the registries a level knows.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
