// Stand-in for Minecraft 1.21.1 (not the real game): a text; a translatable one resolves against every
// assets/<namespace>/lang/en_us.json on the class path (a namespace is any dot-separated part of the key), else stays its key.
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private static final Map<String, JsonObject> LANG_FILES = new ConcurrentHashMap<>();

    private final String text;
    private final String key;
    private final Object[] args;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /**
     * Ignores the formats and keeps no style, unlike Minecraft, where withStyle adds them to the
     * component's style.
     */
    public MutableComponent withStyle(ChatFormatting... formats) {
        return this;
    }

    @Override
    public String getString() {
        if (key == null) {
            return text;
        }
        for (String namespace : key.split("\\.")) {
            JsonObject lang = LANG_FILES.computeIfAbsent(namespace, MutableComponent::loadLang);
            if (lang.has(key)) {
                Object[] shown = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
                }
                return String.format(lang.get(key).getAsString(), shown);
            }
        }
        return key;
    }

    private static JsonObject loadLang(String namespace) {
        try (InputStream in = MutableComponent.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json")) {
            if (in == null) {
                return new JsonObject();
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    /**
     * Gives the resolved text, where Minecraft's toString gives a debug form of the contents.
     */
    @Override
    public String toString() {
        return getString();
    }
}
