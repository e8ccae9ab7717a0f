/*
 * Checks the tool list that ToolRegistry gives the model and the system prompt built by
 * PersonalityManager. The first test requires the same ten tools both as function-calling JSON
 * definitions and as a text block with one line per tool. The second shows the prompt is not read
 * from a resource file and that a preferred language appends one fixed instruction to it in the
 * request her decisions send.
 */
package com.landemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landemex.ai.PersonalityManager;
import com.landemex.ai.tool.ToolRegistry;
import com.landemex.entity.GirlfriendEntity;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** Jobs 31 (tool definitions) and 32 (the personality prompt). */
class PromptTest {
    /**
     * The exact set of tool names expected in both listings.
     */
    private static final Set<String> TOOLS = Set.of("move", "follow", "interact", "say", "pickup", "give", "wait",
            "flee_from", "attack", "build");

    @Test
    void everyToolIsListedInFunctionFormatAndAsPromptText() {
        JsonArray definitions = ToolRegistry.getToolDefinitions();
        Set<String> listed = new HashSet<>();
        for (JsonElement element : definitions) {
            JsonObject definition = element.getAsJsonObject();
            assertEquals("function", definition.get("type").getAsString());
            JsonObject function = definition.getAsJsonObject("function");
            listed.add(function.get("name").getAsString());
            assertFalse(function.get("description").getAsString().isBlank());
            assertEquals("object", function.getAsJsonObject("parameters").get("type").getAsString());
            assertTrue(function.getAsJsonObject("parameters").has("properties"));
        }
        assertEquals(TOOLS, listed);
        // Set equality alone would let a duplicate definition through; the size check rules that
        // out.
        assertEquals(TOOLS.size(), definitions.size());

        String text = ToolRegistry.getToolDefinitionsString();
        assertTrue(text.startsWith("Available Tools:\n"));
        // One header line plus one line per tool, so a description spread over several lines would
        // break this count.
        assertEquals(TOOLS.size() + 1, text.lines().count());
        for (String tool : TOOLS) {
            assertTrue(text.contains("\n- " + tool + ": "), tool);
        }
    }

    @Test
    void embeddedPromptWithTheKeptLanguageLine() {
        // No such resource is on the classpath, so the prompt checked below does not come from
        // that file.
        assertNull(PersonalityManager.class.getResource("/prompts/system_prompt_helper.txt"));
        // Drops any prompt kept from earlier calls so this one is built fresh.
        PersonalityManager.clearCache();
        String base = PersonalityManager.getHelperSystemPrompt();
        assertTrue(base.startsWith("you are a sweet ai girlfriend in minecraft."));
        assertTrue(base.contains("# response format"));
        assertFalse(base.contains("ALWAYS respond in"));
        // An empty language adds nothing to the base prompt.
        assertEquals(base, PersonalityManager.getHelperSystemPrompt(""));

        GirlfriendEntity girlfriend = WorldFixture.reset();
        // Her next decision request must carry the language instruction within 60 ticks;
        // String.valueOf keeps a null last request from failing the check.
        girlfriend.getMemorySystem().setPreferredLanguage("Russian");
        assertTrue(WorldFixture.tickUntil(() -> String.valueOf(WorldFixture.LLM.getLastRequest())
                .contains("ALWAYS respond in Russian"), 60));
        String system = JsonParser.parseString(WorldFixture.LLM.getLastRequest()).getAsJsonObject()
                .getAsJsonArray("messages").get(0).getAsJsonObject().get("content").getAsString();
        // The system message is the base prompt, a blank line, then the fixed language sentence
        // naming Russian twice.
        assertEquals(base + "\n\nIMPORTANT: ALWAYS respond in Russian language. All your 'say' tool messages MUST be in Russian.",
                system);
    }
}
