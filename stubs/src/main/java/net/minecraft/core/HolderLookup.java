// Stand-in for Minecraft 1.21.1 (not the real game): lookups of registry entries (nothing reads them here).
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
