// Stand-in for NeoForge 21.1 (not the real host): data generation asks mods for their data providers.
package net.neoforged.neoforge.data.event;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.neoforged.bus.api.Event;

/**
 * Posted on each mod bus during a data run; listeners add providers to the generator.
 */
public class GatherDataEvent extends Event {
    private final DataGenerator generator;
    private final CompletableFuture<HolderLookup.Provider> lookupProvider;
    private final boolean includeServer;

    /**
     * @param generator      the generator providers are added to
     * @param lookupProvider the registries, when ready
     * @param includeServer  whether server data (recipes...) is generated
     */
    public GatherDataEvent(DataGenerator generator, CompletableFuture<HolderLookup.Provider> lookupProvider,
            boolean includeServer) {
        this.generator = generator;
        this.lookupProvider = lookupProvider;
        this.includeServer = includeServer;
    }

    public DataGenerator getGenerator() {
        return generator;
    }

    public CompletableFuture<HolderLookup.Provider> getLookupProvider() {
        return lookupProvider;
    }

    /** @return whether server data (recipes, tags...) is generated */
    public boolean includeServer() {
        return includeServer;
    }
}
