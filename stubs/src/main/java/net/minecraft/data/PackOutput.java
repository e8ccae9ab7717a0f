// Stand-in for Minecraft 1.21.1 (not the real game): where generated data goes.
package net.minecraft.data;

import java.nio.file.Path;

/** Stand-in for a pack output: the folder generated files are written under. */
public class PackOutput {
    private final Path outputFolder;

    public PackOutput(Path outputFolder) {
        this.outputFolder = outputFolder;
    }

    public Path getOutputFolder() {
        return outputFolder;
    }
}
