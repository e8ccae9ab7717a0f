// Stand-in for NeoForge 21.1 (not the real host): a mod config's keys, defaults and comments, kept in a TOML file
// through night-config, as NeoForge does.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

/**
 * The shape of a config: each value's path, default and comments, plus the TOML file it is bound to once
 * loaded. Missing or invalid values load as their default (ranges are clamped); the file is then written back
 * with every value and its comments.
 */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private volatile Path file;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = Map.copyOf(sectionComments);
    }

    /** Stand-in for the loader's part: binds the spec to the file, reads it and writes it back corrected. */
    public synchronized void load(Path file) {
        this.file = file;
        if (Files.exists(file)) {
            try (CommentedFileConfig config = CommentedFileConfig.of(file)) {
                config.load();
                values.forEach(value -> value.load(config.get(value.path)));
            }
        }
        save();
    }

    /** Writes the current values, with their comments, to the file the spec was loaded from. */
    public synchronized void save() {
        if (file == null) {
            throw new IllegalStateException("Cannot save config: it has not been loaded from a file yet");
        }
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try (CommentedFileConfig config = CommentedFileConfig.builder(file).preserveInsertionOrder().build()) {
            for (ConfigValue<?> value : values) {
                config.set(value.path, value.value instanceof Enum<?> e ? e.name() : value.value);
                config.setComment(value.path, value.comment);
            }
            sectionComments.forEach(config::setComment);
            config.save();
        }
    }

    /** Builds a spec: comments and a translation key apply to the next section or value defined. */
    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        private final List<String> pendingComment = new ArrayList<>();

        public Builder comment(String comment) {
            pendingComment.add(comment);
            return this;
        }

        public Builder translation(String translationKey) {
            return this;
        }

        public Builder push(String path) {
            currentPath.addAll(Arrays.asList(path.split("\\.")));
            sectionComments.put(List.copyOf(currentPath), String.join("\n", pendingComment));
            pendingComment.clear();
            return this;
        }

        public Builder pop() {
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(path, defaultValue), "");
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String path, E defaultValue) {
            return add(new EnumValue<>(path, defaultValue), "\nAllowed Values: " + Arrays.stream(
                    defaultValue.getDeclaringClass().getEnumConstants()).map(Enum::name).collect(Collectors.joining(", ")));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path, defaultValue, min, max), "\nRange: " + min + " ~ " + max);
        }

        public <T> Pair<T, ModConfigSpec> configure(Function<Builder, T> consumer) {
            T result = consumer.apply(this);
            return Pair.of(result, new ModConfigSpec(values, sectionComments));
        }

        private <V extends ConfigValue<?>> V add(V value, String extraComment) {
            List<String> path = new ArrayList<>(currentPath);
            path.addAll(value.path);
            value.path = List.copyOf(path);
            value.comment = String.join("\n", pendingComment) + extraComment;
            pendingComment.clear();
            values.add(value);
            return value;
        }
    }

    /** One value of the config: its path, default, comment and current value (the default until loaded). */
    public static class ConfigValue<T> {
        private final T defaultValue;
        List<String> path;
        String comment;
        volatile T value;

        ConfigValue(String path, T defaultValue) {
            this.path = List.of(path.split("\\."));
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        public T get() {
            return value;
        }

        /** Sets the value in memory; {@link ModConfigSpec#save()} writes it to the file. */
        public void set(T newValue) {
            this.value = newValue;
        }

        public T getDefault() {
            return defaultValue;
        }

        /** The value a TOML value stands for, or null when it does not fit. */
        T convert(Object raw) {
            @SuppressWarnings("unchecked")
            T converted = defaultValue.getClass().isInstance(raw) ? (T) raw : null;
            return converted;
        }

        void load(Object raw) {
            T converted = raw == null ? null : convert(raw);
            value = converted != null ? converted : defaultValue;
        }
    }

    /** An enum value, kept in the file as its name. */
    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(String path, E defaultValue) {
            super(path, defaultValue);
        }

        @Override
        E convert(Object raw) {
            for (E constant : getDefault().getDeclaringClass().getEnumConstants()) {
                if (constant.name().equalsIgnoreCase(String.valueOf(raw))) {
                    return constant;
                }
            }
            return null;
        }
    }

    /** A double kept within {@code [min, max]}. */
    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(String path, double defaultValue, double min, double max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Double convert(Object raw) {
            return raw instanceof Number n ? Math.max(min, Math.min(max, n.doubleValue())) : null;
        }
    }
}
