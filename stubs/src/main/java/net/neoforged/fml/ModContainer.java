// Stand-in for NeoForge 21.1 / FML (not the real host): what the loader knows about one loaded mod.
package net.neoforged.fml;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * One loaded mod: its id, its mod bus, its configs and its extension points.
 */
public class ModContainer {
    private final String modId;
    private final IEventBus modBus;
    private final Path gameDir;
    private final List<ModConfig> configs = new ArrayList<>();
    private final Map<Class<?>, Supplier<?>> extensionPoints = new ConcurrentHashMap<>();

    /**
     * @param modId   the mod id
     * @param modBus  the mod's own event bus
     * @param gameDir the game folder; configs live in its {@code config} folder
     */
    public ModContainer(String modId, IEventBus modBus, Path gameDir) {
        this.modId = modId;
        this.modBus = modBus;
        this.gameDir = gameDir;
    }

    public String getModId() {
        return modId;
    }

    public IEventBus getEventBus() {
        return modBus;
    }

    /**
     * Registers a config and loads it from {@code <gameDir>/config/<modid>-<type>.toml},
     * writing the file with defaults and comments when it is missing.
     */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        Path file = gameDir.resolve("config").resolve(modId + "-" + type.extension() + ".toml");
        spec.load(file);
        configs.add(new ModConfig(type, spec));
    }

    /** @return the configs registered so far, in order */
    public List<ModConfig> getConfigs() {
        return List.copyOf(configs);
    }

    /** Keeps an extension (for example an {@code IConfigScreenFactory}) under its type. */
    public <T> void registerExtensionPoint(Class<T> type, T extension) {
        extensionPoints.put(type, () -> extension);
    }

    /** Keeps a supplier of an extension under its type; it is asked each time the extension is read. */
    public <T> void registerExtensionPoint(Class<T> type, Supplier<T> extension) {
        extensionPoints.put(type, extension);
    }

    /** @return the extension kept under this type, if any */
    public <T> Optional<T> getCustomExtension(Class<T> type) {
        Supplier<?> supplier = extensionPoints.get(type);
        return supplier == null ? Optional.empty() : Optional.ofNullable(type.cast(supplier.get()));
    }

    @Override
    public String toString() {
        return "ModContainer[" + modId + "]";
    }
}
