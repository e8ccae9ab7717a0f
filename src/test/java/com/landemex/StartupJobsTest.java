/*
 * Checks what the mod sets up when the test host boots it: the client config and its file, the
 * config screen extension, the girlfriend entity type with its size and default attributes, the
 * spawn item and its creative tab, the generated crafting recipe, spawning through the item, the
 * missing-key warning at login and writing settings to the TOML file. Most checks read state that
 * WorldFixture.HOST keeps, such as mod containers, creative tab events and logged-in players.
 * Tests that change ClientConfig put it back in finally, since the same config object serves every
 * test class.
 */
package com.landemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landemex.config.ClientConfig;
import com.landemex.config.LLMModel;
import com.landemex.config.LLMProvider;
import com.landemex.config.ResponseSpeed;
import com.landemex.entity.GirlfriendEntity;
import com.landemex.entity.ModEntities;
import com.landemex.item.ModItems;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1-4 and 27: the host's boot, data generation, the spawn item, the login warning, the config file. */
class StartupJobsTest {

    /**
     * Picks the mod's container out of those the host loaded by its mod id; orElseThrow fails the
     * test if it is missing.
     */
    private static ModContainer mod() {
        return WorldFixture.HOST.containers.stream().filter(c -> c.getModId().equals("landemex")).findFirst().orElseThrow();
    }

    @Test
    void hostBootRegistersConfigEntityItemAndTab() {
        ModContainer mod = mod();
        // The first config the mod registered must be the client spec, of type CLIENT.
        ModConfig config = mod.getConfigs().get(0);
        assertSame(ClientConfig.CONFIG_SPEC, config.getSpec());
        assertEquals(ModConfig.Type.CLIENT, config.getType());
        // The config file already exists on disk after boot, under the fixture's game directory.
        assertTrue(Files.isRegularFile(WorldFixture.GAME_DIR.resolve("config/landemex-client.toml")));
        assertTrue(mod.getCustomExtension(IConfigScreenFactory.class).isPresent());

        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.fromNamespaceAndPath("landemex", "girlfriend"));
        assertSame(ModEntities.GIRLFRIEND.get(), type);
        assertEquals(0.6f, type.getWidth());
        assertEquals(1.8f, type.getHeight());
        AttributeSupplier attributes = DefaultAttributes.getSupplier(type);
        assertEquals(20.0, attributes.getValue(Attributes.MAX_HEALTH));
        assertEquals(0.3, attributes.getValue(Attributes.MOVEMENT_SPEED));
        assertEquals(32.0, attributes.getValue(Attributes.FOLLOW_RANGE));

        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("landemex", "girlfriend_spawn"));
        assertSame(ModItems.GIRLFRIEND_SPAWN.get(), item);
        for (BuildCreativeModeTabContentsEvent tab : WorldFixture.HOST.creativeTabs) {
            // The item must be in the tools and utilities tab and in no other tab the host built;
            // the message names the tab that did not match.
            assertEquals(tab.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES, tab.getEntries().contains(item), tab.getTabKey().toString());
        }
    }

    @Test
    void dataGenerationWritesTheShapedRecipe(@TempDir Path out) throws Exception {
        // Generated files go under the temporary directory, which JUnit removes after the test.
        WorldFixture.HOST.runData(out);

        JsonObject recipe = JsonParser.parseString(
                Files.readString(out.resolve("data/landemex/recipe/girlfriend_spawn.json"))).getAsJsonObject();
        assertEquals("minecraft:crafting_shaped", recipe.get("type").getAsString());
        // The pattern is compared as JSON text, so row order and letters must match exactly; the
        // key size of 3 rules out any extra symbol.
        assertEquals("[\"DWD\",\"WAW\",\"DWD\"]", recipe.get("pattern").toString());
        JsonObject key = recipe.getAsJsonObject("key");
        assertEquals("minecraft:diamond", key.getAsJsonObject("D").get("item").getAsString());
        assertEquals("minecraft:pink_wool", key.getAsJsonObject("W").get("item").getAsString());
        assertEquals("minecraft:golden_apple", key.getAsJsonObject("A").get("item").getAsString());
        assertEquals(3, key.size());
        assertEquals("landemex:girlfriend_spawn", recipe.getAsJsonObject("result").get("id").getAsString());
        assertEquals(1, recipe.getAsJsonObject("result").get("count").getAsInt());
    }

    @Test
    void spawnItemPutsAnOwnedGirlfriendOnTheClickedBlockAndIsUsedUp() {
        // Nothing is done beyond reset: the asserts check the girlfriend it leaves, centred on
        // block (2, 64, 2) and owned by the fixture player, and that player's slot 0 empty, the
        // item used up.
        GirlfriendEntity girlfriend = WorldFixture.reset();

        assertTrue(WorldFixture.level().getAllEntities().contains(girlfriend));
        assertEquals(2.5, girlfriend.getX());
        assertEquals(64.0, girlfriend.getY());
        assertEquals(2.5, girlfriend.getZ());
        assertSame(WorldFixture.PLAYER, girlfriend.getOwner());
        assertTrue(WorldFixture.PLAYER.getInventory().getItem(0).isEmpty());
    }

    @Test
    void newPlayerWithoutKeyIsWarnedOnceAndNotWithAKey() throws Exception {
        String warning;
        // Takes the warning text from the mod's English lang file, so the test follows whatever
        // wording that file holds.
        try (InputStreamReader lang = new InputStreamReader(
                StartupJobsTest.class.getResourceAsStream("/assets/landemex/lang/en_us.json"), StandardCharsets.UTF_8)) {
            warning = JsonParser.parseReader(lang).getAsJsonObject().get("message.landemex.api_key_missing").getAsString();
        }
        // With an empty key a new player gets the warning exactly once at login.
        ClientConfig.CONFIG.openRouterApiKey.set("");
        ServerPlayer newcomer = WorldFixture.HOST.login("Newcomer");
        ServerPlayer keyed = null;
        try {
            assertEquals(1, Collections.frequency(newcomer.getReceivedMessages(), warning));
            // A second login event for the same player must not repeat the warning, so the count
            // stays at 1.
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(newcomer));
            assertEquals(1, Collections.frequency(newcomer.getReceivedMessages(), warning));

            ClientConfig.CONFIG.openRouterApiKey.set(WorldFixture.KEY);
            keyed = WorldFixture.HOST.login("Keyholder");
            // Once a key is set, a newly joined player receives no messages at all.
            assertEquals(List.of(), keyed.getReceivedMessages());
        } finally {
            ClientConfig.CONFIG.openRouterApiKey.set("");
            // Moves the extra players 10000 blocks out, away from the area the other tests use.
            newcomer.moveTo(10000, 64, 10000, 0, 0);
            if (keyed != null) {
                keyed.moveTo(-10000, 64, -10000, 0, 0);
            }
        }
    }

    @Test
    void savedSettingsAreInTheConfigFile() throws Exception {
        ClientConfig c = ClientConfig.CONFIG;
        // Model and radius are saved here and set back in finally; restoreConfig resets the rest.
        LLMModel model = c.selectedModel.get();
        double radius = c.autonomousRangeRadius.get();
        try {
            c.llmProvider.set(LLMProvider.OPENROUTER);
            c.openRouterApiKey.set(WorldFixture.KEY);
            c.selectedModel.set(LLMModel.GEMINI_2_5_FLASH_LITE);
            c.customProxyUrl.set("http://127.0.0.1:1234/v1");
            c.customProxyApiKey.set("proxy-key");
            c.customProxyModelName.set("llama3.2");
            c.responseSpeed.set(ResponseSpeed.SLOW);
            c.autonomousRangeRadius.set(120.0);
            // Writes the values set above to the config file so they can be read back from disk.
            ClientConfig.CONFIG_SPEC.save();

            List<String> lines = Files.readAllLines(WorldFixture.GAME_DIR.resolve("config/landemex-client.toml"))
                    .stream().map(String::trim).toList();
            assertTrue(lines.containsAll(List.of("[api]", "llm_provider = \"OPENROUTER\"",
                    "openrouter_api_key = \"" + WorldFixture.KEY + "\"", "llm_model = \"GEMINI_2_5_FLASH_LITE\"",
                    "custom_proxy_url = \"http://127.0.0.1:1234/v1\"", "custom_proxy_api_key = \"proxy-key\"",
                    "custom_proxy_model_name = \"llama3.2\"", "[behavior]", "response_speed = \"SLOW\"",
                    "autonomous_range_radius = 120.0")), String.join("\n", lines));
        } finally {
            c.selectedModel.set(model);
            c.autonomousRangeRadius.set(radius);
            DecisionJobsTest.FakeLLM.restoreConfig();
            // Saving again writes the restored values to the file for the tests that follow.
            ClientConfig.CONFIG_SPEC.save();
        }
    }
}
