// Stand-in for NeoForge 21.1 (not the real host): a mod config's keys, defaults, comments and TOML file.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

/**
 * The shape of a config: each value's path, default and comments, plus the TOML file it is bound to
 * once loaded. Missing or invalid values load as their default (ranges are clamped) and the file is
 * then written back, with its comments.
 */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, List<String>> sectionComments;
    private volatile Path file;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, List<String>> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = Map.copyOf(sectionComments);
    }

    /**
     * Stand-in for the loader's part: binds the spec to a TOML file and reads it. A missing file is
     * written with the defaults and comments; missing, invalid or out-of-range values are corrected
     * and the file is written back.
     */
    public synchronized void load(Path file) {
        this.file = Objects.requireNonNull(file, "file");
        if (!Files.exists(file)) {
            for (ConfigValue<?> value : values) {
                value.reset();
            }
            save();
            return;
        }
        Map<List<String>, Object> raw;
        try {
            raw = Toml.read(Files.readString(file, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read config file " + file, e);
        }
        boolean corrected = false;
        for (ConfigValue<?> value : values) {
            corrected |= value.loadFrom(raw.get(value.getPath()));
        }
        if (corrected) {
            save();
        }
    }

    /** Writes the current values, with their comments, to the file the spec was loaded from. */
    public synchronized void save() {
        Path target = file;
        if (target == null) {
            throw new IllegalStateException("Cannot save config: it has not been loaded from a file yet");
        }
        try {
            Path parent = target.toAbsolutePath().getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            Files.writeString(target, Toml.write(this), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot write config file " + target, e);
        }
    }

    /** Builds a spec: comments and a translation key apply to the next section or value defined. */
    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, List<String>> sectionComments = new HashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        private final List<String> pendingComment = new ArrayList<>();
        private String pendingTranslation;

        /** Adds a comment line to the next section or value. */
        public Builder comment(String comment) {
            pendingComment.addAll(Arrays.asList(comment.split("\n", -1)));
            return this;
        }

        /** Sets the translation key of the next value. */
        public Builder translation(String translationKey) {
            pendingTranslation = translationKey;
            return this;
        }

        /** Opens a section (dots open nested sections); pending comments describe it. */
        public Builder push(String path) {
            currentPath.addAll(split(path));
            if (!pendingComment.isEmpty()) {
                sectionComments.put(List.copyOf(currentPath), List.copyOf(pendingComment));
            }
            pendingComment.clear();
            pendingTranslation = null;
            return this;
        }

        /** Closes the innermost open section. */
        public Builder pop() {
            if (currentPath.isEmpty()) {
                throw new IllegalArgumentException("Attempted to pop off more sections than were pushed");
            }
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        /** Defines a value whose type is the default's type (string, boolean, integer, long or double). */
        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(fullPath(path), defaultValue));
        }

        /** Defines an enum value, kept in the file as its quoted name. */
        public <E extends Enum<E>> EnumValue<E> defineEnum(String path, E defaultValue) {
            return add(new EnumValue<>(fullPath(path), defaultValue));
        }

        /** Defines a double that must lie in {@code [min, max]}; values outside are clamped on load. */
        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            if (min > max) {
                throw new IllegalArgumentException("Range min " + min + " is greater than max " + max);
            }
            if (defaultValue < min || defaultValue > max) {
                throw new IllegalArgumentException("Default " + defaultValue + " of " + path
                        + " is outside " + min + " ~ " + max);
            }
            return add(new DoubleValue(fullPath(path), defaultValue, min, max));
        }

        /** Runs the given constructor on this builder and returns its result with the built spec. */
        public <T> Pair<T, ModConfigSpec> configure(Function<Builder, T> consumer) {
            T result = consumer.apply(this);
            return Pair.of(result, build());
        }

        /** @return the spec of every value defined so far */
        public ModConfigSpec build() {
            if (!currentPath.isEmpty()) {
                throw new IllegalArgumentException("Sections left open: " + String.join(".", currentPath));
            }
            return new ModConfigSpec(values, sectionComments);
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(split(path));
            for (ConfigValue<?> existing : values) {
                if (existing.getPath().equals(full)) {
                    throw new IllegalArgumentException("Config value defined twice: " + String.join(".", full));
                }
            }
            return List.copyOf(full);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            value.comments = List.copyOf(pendingComment);
            value.translationKey = pendingTranslation;
            pendingComment.clear();
            pendingTranslation = null;
            values.add(value);
            return value;
        }

        private static List<String> split(String path) {
            List<String> parts = Arrays.asList(path.split("\\."));
            for (String part : parts) {
                if (part.isEmpty()) {
                    throw new IllegalArgumentException("Bad config path: " + path);
                }
            }
            return parts;
        }
    }

    /** One value of the config: its path, default, comments and current value. */
    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private volatile T value;
        List<String> comments = List.of();
        String translationKey;

        ConfigValue(List<String> path, T defaultValue) {
            this.path = path;
            this.defaultValue = Objects.requireNonNull(defaultValue, "default value");
            this.value = defaultValue;
        }

        /** @return the current value (the default until the file is loaded) */
        public T get() {
            return value;
        }

        /** Sets the value in memory; {@link ModConfigSpec#save()} writes it to the file. */
        public void set(T newValue) {
            this.value = Objects.requireNonNull(newValue, "config value");
        }

        public T getDefault() {
            return defaultValue;
        }

        /** @return the path of sections then key, e.g. {@code [api, llm_provider]} */
        public List<String> getPath() {
            return path;
        }

        public String getTranslationKey() {
            return translationKey;
        }

        /** Comment lines the file shows above the key besides the builder's comments. */
        List<String> extraComments() {
            return List.of();
        }

        /** @return the value a TOML value stands for, or null when it does not fit */
        T convert(Object raw) {
            Class<?> type = defaultValue.getClass();
            if (type == Integer.class) {
                return raw instanceof Long l && l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE
                        ? cast(Integer.valueOf(l.intValue())) : null;
            }
            if (type == Long.class) {
                return raw instanceof Long ? cast(raw) : null;
            }
            if (type == Double.class) {
                return raw instanceof Number n ? cast(Double.valueOf(n.doubleValue())) : null;
            }
            return type.isInstance(raw) ? cast(raw) : null;
        }

        @SuppressWarnings("unchecked")
        private T cast(Object raw) {
            return (T) raw;
        }

        void reset() {
            value = defaultValue;
        }

        /** Loads from a TOML value (null when absent); @return true when the file needs correcting */
        boolean loadFrom(Object raw) {
            T converted = raw == null ? null : convert(raw);
            if (converted == null) {
                value = defaultValue;
                return true;
            }
            value = converted;
            return !Toml.writeValue(converted).equals(Toml.writeValue(raw));
        }

        @Override
        public String toString() {
            return String.join(".", path) + "=" + value;
        }
    }

    /** An enum value, kept in the file as its quoted name (read ignoring case). */
    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        private final Class<E> enumClass;

        EnumValue(List<String> path, E defaultValue) {
            super(path, defaultValue);
            this.enumClass = defaultValue.getDeclaringClass();
        }

        @Override
        List<String> extraComments() {
            return List.of("Allowed Values: " + Arrays.stream(enumClass.getEnumConstants())
                    .map(Enum::name).collect(Collectors.joining(", ")));
        }

        @Override
        E convert(Object raw) {
            if (!(raw instanceof String name)) {
                return null;
            }
            for (E constant : enumClass.getEnumConstants()) {
                if (constant.name().equalsIgnoreCase(name.trim())) {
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

        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        List<String> extraComments() {
            return List.of("Range: " + min + " ~ " + max);
        }

        @Override
        Double convert(Object raw) {
            if (!(raw instanceof Number n) || Double.isNaN(n.doubleValue())) {
                return null;
            }
            return Math.max(min, Math.min(max, n.doubleValue()));
        }
    }

    /** The plain TOML this stand-in reads and writes: tables, comments, strings, numbers, booleans. */
    private static final class Toml {
        private static final Object UNSUPPORTED = new Object();

        private Toml() {
        }

        static String write(ModConfigSpec spec) {
            StringBuilder out = new StringBuilder();
            Map<List<String>, List<ConfigValue<?>>> bySection = new LinkedHashMap<>();
            bySection.put(List.of(), new ArrayList<>());
            for (ConfigValue<?> value : spec.values) {
                List<String> section = value.getPath().subList(0, value.getPath().size() - 1);
                for (int depth = 1; depth <= section.size(); depth++) {
                    bySection.computeIfAbsent(List.copyOf(section.subList(0, depth)), k -> new ArrayList<>());
                }
                bySection.get(List.copyOf(section)).add(value);
            }
            for (Map.Entry<List<String>, List<ConfigValue<?>>> entry : bySection.entrySet()) {
                List<String> section = entry.getKey();
                String indent = "\t".repeat(section.size());
                if (!section.isEmpty()) {
                    if (out.length() > 0) {
                        out.append('\n');
                    }
                    String headerIndent = "\t".repeat(section.size() - 1);
                    for (String line : spec.sectionComments.getOrDefault(section, List.of())) {
                        out.append(headerIndent).append('#').append(line).append('\n');
                    }
                    out.append(headerIndent).append('[')
                            .append(section.stream().map(Toml::writeKey).collect(Collectors.joining(".")))
                            .append("]\n");
                }
                for (ConfigValue<?> value : entry.getValue()) {
                    List<String> comments = new ArrayList<>(value.comments);
                    comments.addAll(value.extraComments());
                    for (String line : comments) {
                        out.append(indent).append('#').append(line).append('\n');
                    }
                    String key = value.getPath().get(value.getPath().size() - 1);
                    out.append(indent).append(writeKey(key)).append(" = ").append(writeValue(value.get())).append('\n');
                }
            }
            return out.toString();
        }

        static String writeKey(String key) {
            return key.matches("[A-Za-z0-9_-]+") ? key : quote(key);
        }

        static String writeValue(Object value) {
            if (value instanceof Enum<?> e) {
                return quote(e.name());
            }
            if (value instanceof String s) {
                return quote(s);
            }
            if (value instanceof Double || value instanceof Float) {
                double d = ((Number) value).doubleValue();
                if (Double.isNaN(d)) {
                    return "nan";
                }
                if (Double.isInfinite(d)) {
                    return d > 0 ? "inf" : "-inf";
                }
                return Double.toString(d);
            }
            return String.valueOf(value);
        }

        static String quote(String s) {
            StringBuilder out = new StringBuilder("\"");
            for (char c : s.toCharArray()) {
                switch (c) {
                    case '"' -> out.append("\\\"");
                    case '\\' -> out.append("\\\\");
                    case '\n' -> out.append("\\n");
                    case '\r' -> out.append("\\r");
                    case '\t' -> out.append("\\t");
                    case '\b' -> out.append("\\b");
                    case '\f' -> out.append("\\f");
                    default -> {
                        if (c < 0x20 || c == 0x7f) {
                            out.append(String.format(Locale.ROOT, "\\u%04X", (int) c));
                        } else {
                            out.append(c);
                        }
                    }
                }
            }
            return out.append('"').toString();
        }

        /** @return every {@code key = value} of the text by full path; unreadable values map to a marker */
        static Map<List<String>, Object> read(String text) {
            Map<List<String>, Object> result = new HashMap<>();
            List<String> table = List.of();
            for (String rawLine : text.split("\r?\n")) {
                Cursor line = new Cursor(rawLine);
                line.skipSpaces();
                if (line.atEnd() || line.peek() == '#') {
                    continue;
                }
                if (line.peek() == '[') {
                    if (rawLine.trim().startsWith("[[")) {
                        table = null; // arrays of tables: not used by this spec, their keys are skipped
                        continue;
                    }
                    line.next();
                    List<String> header = readKeyPath(line, ']');
                    table = header == null ? null : header;
                    continue;
                }
                List<String> key = readKeyPath(line, '=');
                if (key == null || table == null) {
                    continue;
                }
                List<String> full = new ArrayList<>(table);
                full.addAll(key);
                line.skipSpaces();
                Object value = readValue(line);
                line.skipSpaces();
                if (!line.atEnd() && line.peek() != '#') {
                    value = UNSUPPORTED;
                }
                result.put(Collections.unmodifiableList(full), value);
            }
            return result;
        }

        /** Reads a dotted key up to and including the terminator; null when malformed. */
        private static List<String> readKeyPath(Cursor line, char terminator) {
            List<String> parts = new ArrayList<>();
            while (true) {
                line.skipSpaces();
                if (line.atEnd()) {
                    return null;
                }
                String part;
                char c = line.peek();
                if (c == '"') {
                    line.next();
                    part = readBasicString(line);
                } else if (c == '\'') {
                    line.next();
                    part = readLiteralString(line);
                } else {
                    StringBuilder bare = new StringBuilder();
                    while (!line.atEnd() && (Character.isLetterOrDigit(line.peek()) || line.peek() == '_'
                            || line.peek() == '-')) {
                        bare.append(line.next());
                    }
                    part = bare.length() == 0 ? null : bare.toString();
                }
                if (part == null) {
                    return null;
                }
                parts.add(part);
                line.skipSpaces();
                if (line.atEnd()) {
                    return null;
                }
                char sep = line.next();
                if (sep == terminator) {
                    return parts;
                }
                if (sep != '.') {
                    return null;
                }
            }
        }

        private static Object readValue(Cursor line) {
            if (line.atEnd()) {
                return UNSUPPORTED;
            }
            char c = line.peek();
            if (c == '"') {
                if (line.startsWith("\"\"\"")) {
                    return UNSUPPORTED;
                }
                line.next();
                String s = readBasicString(line);
                return s == null ? UNSUPPORTED : s;
            }
            if (c == '\'') {
                if (line.startsWith("'''")) {
                    return UNSUPPORTED;
                }
                line.next();
                String s = readLiteralString(line);
                return s == null ? UNSUPPORTED : s;
            }
            StringBuilder token = new StringBuilder();
            while (!line.atEnd() && !Character.isWhitespace(line.peek()) && line.peek() != '#') {
                token.append(line.next());
            }
            String t = token.toString();
            if (t.equals("true")) {
                return Boolean.TRUE;
            }
            if (t.equals("false")) {
                return Boolean.FALSE;
            }
            return readNumber(t);
        }

        private static Object readNumber(String token) {
            String t = token.replace("_", "");
            try {
                switch (t) {
                    case "inf", "+inf" -> {
                        return Double.POSITIVE_INFINITY;
                    }
                    case "-inf" -> {
                        return Double.NEGATIVE_INFINITY;
                    }
                    case "nan", "+nan", "-nan" -> {
                        return Double.NaN;
                    }
                    default -> {
                    }
                }
                if (t.startsWith("0x")) {
                    return Long.parseLong(t.substring(2), 16);
                }
                if (t.startsWith("0o")) {
                    return Long.parseLong(t.substring(2), 8);
                }
                if (t.startsWith("0b")) {
                    return Long.parseLong(t.substring(2), 2);
                }
                if (t.matches("[+-]?\\d+")) {
                    return Long.parseLong(t);
                }
                if (t.matches("[+-]?\\d+(\\.\\d+)?([eE][+-]?\\d+)?")) {
                    return Double.parseDouble(t);
                }
            } catch (NumberFormatException e) {
                return UNSUPPORTED;
            }
            return UNSUPPORTED;
        }

        /** Reads a basic string after its opening quote, through the closing quote; null when unterminated. */
        private static String readBasicString(Cursor line) {
            StringBuilder out = new StringBuilder();
            while (!line.atEnd()) {
                char c = line.next();
                if (c == '"') {
                    return out.toString();
                }
                if (c != '\\') {
                    out.append(c);
                    continue;
                }
                if (line.atEnd()) {
                    return null;
                }
                char e = line.next();
                switch (e) {
                    case 'n' -> out.append('\n');
                    case 't' -> out.append('\t');
                    case 'r' -> out.append('\r');
                    case 'b' -> out.append('\b');
                    case 'f' -> out.append('\f');
                    case '"' -> out.append('"');
                    case '\\' -> out.append('\\');
                    case 'u', 'U' -> {
                        int digits = e == 'u' ? 4 : 8;
                        String hex = line.take(digits);
                        if (hex == null) {
                            return null;
                        }
                        try {
                            out.appendCodePoint(Integer.parseInt(hex, 16));
                        } catch (IllegalArgumentException ex) {
                            return null;
                        }
                    }
                    default -> {
                        return null;
                    }
                }
            }
            return null;
        }

        /** Reads a literal string after its opening quote, through the closing quote; null when unterminated. */
        private static String readLiteralString(Cursor line) {
            StringBuilder out = new StringBuilder();
            while (!line.atEnd()) {
                char c = line.next();
                if (c == '\'') {
                    return out.toString();
                }
                out.append(c);
            }
            return null;
        }

        /** A position in one line of text. */
        private static final class Cursor {
            private final String text;
            private int pos;

            Cursor(String text) {
                this.text = text;
            }

            boolean atEnd() {
                return pos >= text.length();
            }

            char peek() {
                return text.charAt(pos);
            }

            char next() {
                return text.charAt(pos++);
            }

            boolean startsWith(String prefix) {
                return text.startsWith(prefix, pos);
            }

            String take(int count) {
                if (pos + count > text.length()) {
                    return null;
                }
                String s = text.substring(pos, pos + count);
                pos += count;
                return s;
            }

            void skipSpaces() {
                while (!atEnd() && (peek() == ' ' || peek() == '\t')) {
                    pos++;
                }
            }
        }
    }
}
