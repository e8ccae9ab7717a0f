// Stand-in for Minecraft 1.21.1 (not the real game): a generator of data files.
package net.minecraft.data;

import java.util.concurrent.CompletableFuture;

/** Stand-in for a data provider: writes its files through the output when run. */
public interface DataProvider {
    /** Writes this provider's files; the future completes when they are written. */
    CompletableFuture<?> run(CachedOutput output);

    /** A name for logs. */
    String getName();
}
