// Stand-in for Minecraft 1.21.1 (not the real game): the sink data providers write files to.
package net.minecraft.data;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** Stand-in for the output data providers write through. */
public interface CachedOutput {
    /** Writes every file, creating its folders. */
    CachedOutput NO_CACHE = (path, data) -> {
        Path parent = path.toAbsolutePath().getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        Files.write(path, data);
    };

    /** Writes the bytes to the file, creating its folders; it may skip a file that already holds them. */
    void writeIfNeeded(Path path, byte[] data) throws IOException;
}
