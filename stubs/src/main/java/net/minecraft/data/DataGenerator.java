// Stand-in for Minecraft 1.21.1 (not the real game): runs the data providers into an output folder.
package net.minecraft.data;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Stand-in for the data generator: keeps the providers added to it and runs them into its output folder. */
public class DataGenerator {
    private static final Logger LOGGER = LoggerFactory.getLogger(DataGenerator.class);

    private final Path outputFolder;
    private final PackOutput packOutput;
    private final List<DataProvider> providers = new ArrayList<>();

    public DataGenerator(Path outputFolder) {
        this.outputFolder = outputFolder;
        this.packOutput = new PackOutput(outputFolder);
    }

    public PackOutput getPackOutput() {
        return packOutput;
    }

    /** Adds the provider when {@code run} is true (else it is not kept); returns it. */
    public <T extends DataProvider> T addProvider(boolean run, T provider) {
        if (run) {
            providers.add(provider);
        }
        return provider;
    }

    /**
     * Runs every provider in the order added, waiting for each, writing only files whose content changed.
     *
     * @throws UncheckedIOException when a file cannot be written
     * @throws IllegalStateException when a provider fails otherwise
     */
    public void run() {
        ChangedFilesOutput output = new ChangedFilesOutput();
        for (DataProvider provider : providers) {
            long start = System.nanoTime();
            int writtenBefore = output.written;
            try {
                provider.run(output).join();
            } catch (CompletionException e) {
                Throwable cause = e.getCause() == null ? e : e.getCause();
                if (cause instanceof UncheckedIOException io) {
                    throw io;
                }
                if (cause instanceof IOException io) {
                    throw new UncheckedIOException(io);
                }
                if (cause instanceof RuntimeException runtime) {
                    throw runtime;
                }
                throw new IllegalStateException(provider.getName() + " failed", cause);
            }
            LOGGER.info("{} finished after {} ms, {} file(s) written", provider.getName(),
                    (System.nanoTime() - start) / 1_000_000, output.written - writtenBefore);
        }
        LOGGER.info("Data generation into {}: {} file(s) written, {} unchanged", outputFolder,
                output.written, output.unchanged);
    }

    /** Writes a file only when it is missing or holds other bytes; counts both cases. */
    private static final class ChangedFilesOutput implements CachedOutput {
        private int written;
        private int unchanged;

        @Override
        public synchronized void writeIfNeeded(Path path, byte[] data) throws IOException {
            if (Files.isRegularFile(path) && Arrays.equals(Files.readAllBytes(path), data)) {
                unchanged++;
                return;
            }
            CachedOutput.NO_CACHE.writeIfNeeded(path, data);
            written++;
        }
    }
}
