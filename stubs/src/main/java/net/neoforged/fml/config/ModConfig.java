// Stand-in for NeoForge 21.1 / FML (not the real host): a config file registered by a mod.
package net.neoforged.fml.config;

import java.nio.file.Path;
import java.util.Locale;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * A mod's config: its type, its spec and the file it is kept in.
 */
public class ModConfig {
    private final Type type;
    private final ModConfigSpec spec;
    private final String modId;
    private final Path fullPath;

    public ModConfig(Type type, ModConfigSpec spec, String modId, Path fullPath) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fullPath = fullPath;
    }

    public Type getType() {
        return type;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return modId;
    }

    /** @return the file name, e.g. {@code landemex-client.toml} */
    public String getFileName() {
        return fullPath.getFileName().toString();
    }

    /** @return the full path of the config file */
    public Path getFullPath() {
        return fullPath;
    }

    /** The kinds of config a mod can register. */
    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP;

        /** @return the lower-case name used in file names */
        public String extension() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
