// Stand-in for NeoForge 21.1 / FML (not the real host): a config file registered by a mod.
package net.neoforged.fml.config;

import java.util.Locale;

import net.neoforged.neoforge.common.ModConfigSpec;

/** A mod's config: its type and its spec. */
public class ModConfig {
    private final Type type;
    private final ModConfigSpec spec;

    public ModConfig(Type type, ModConfigSpec spec) {
        this.type = type;
        this.spec = spec;
    }

    public Type getType() {
        return type;
    }

    public ModConfigSpec getSpec() {
        return spec;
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
