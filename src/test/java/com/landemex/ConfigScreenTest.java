/*
 * Drives the client config screen as the mods list opens it. The test switches provider with the
 * cycle button, checks key validation, and runs connection tests against the fixture's LLM server.
 * It then checks the prices button, the saved client TOML and the return to the parent screen.
 * Widgets are found by type and label prefix among the screen's children, and visible text is
 * gathered by rendering into a fresh GuiGraphics. The config is restored and saved in finally so
 * later tests see the fixture settings.
 */
package com.landemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landemex.DecisionJobsTest.FakeLLM;
import com.landemex.config.ClientConfig;
import com.landemex.config.LLMProvider;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

/** Job 28: the config screen opened from the Mods list. */
class ConfigScreenTest {
    private static final Minecraft MC = Minecraft.getInstance();

    @Test
    void configScreenSwitchesProviderTestsSavesAndGoesBack() throws Exception {
        // Screen is abstract, so an empty anonymous subclass serves as the parent.
        Screen parent = new Screen(Component.literal("Mods")) {
        };
        FakeLLM.restoreConfig();
        ClientConfig.CONFIG.llmProvider.set(LLMProvider.OPENROUTER);
        try {
            Screen screen = WorldFixture.HOST.openConfigScreen("landemex", parent);
            assertSame(screen, MC.screen);
            assertTrue(shown(screen).contains("OpenRouter API Key:"));
            // OpenRouter shows one field, the key, while the proxy provider shows three: URL, key
            // and model.
            assertEquals(1, fields(screen).size());

            widget(screen, CycleButton.class, "AI Provider: ").onPress();
            assertEquals(LLMProvider.CUSTOM_PROXY, ClientConfig.CONFIG.llmProvider.get());
            assertTrue(shown(screen).contains("Server URL:"));
            assertEquals(List.of(WorldFixture.LLM.getBaseUrl(), WorldFixture.KEY, "stand-in-model"),
                    fields(screen).stream().map(EditBox::getValue).toList());
            widget(screen, Button.class, "Test Connection").onPress();
            // The connection test completes asynchronously, so await keeps running client tasks
            // until the result text is drawn.
            assertTrue(await(() -> shown(screen).contains("✓ Connection successful!")), "proxy test");
            widget(screen, CycleButton.class, "AI Provider: ").onPress();
            assertEquals(LLMProvider.OPENROUTER, ClientConfig.CONFIG.llmProvider.get());

            EditBox key = fields(screen).get(0);
            Button test = widget(screen, Button.class, "Test Connection");
            test.onPress();
            assertTrue(shown(screen).contains("⚠ Please enter an API key"));
            key.setValue("sk-or-v1-short");
            screen.setFocused(key);
            // 257 is GLFW's Enter key code. With the key field focused, Enter runs the same format
            // check as the test button, and true means the screen handled the key.
            assertTrue(screen.keyPressed(257, 0, 0));
            assertTrue(shown(screen).contains("⚠ Invalid format (should start with sk-or-v1-)"));

            key.setValue(WorldFixture.KEY);
            test.onPress();
            // A key in a valid format disables the button while its request is in flight.
            assertFalse(test.active);
            assertTrue(shown(screen).contains("Testing"));
            assertTrue(await(() -> shown(screen).contains("✓ Connection successful!")), "OpenRouter test");
            // The right prefix plus 64 hex digits passes the format check, but the server rejects
            // it.
            key.setValue("sk-or-v1-" + "f".repeat(64));
            test.onPress();
            assertTrue(await(() -> shown(screen).contains("✗ Invalid API key")), "wrong key");

            // The prices button reports the URI it opens on standard output. That output is
            // captured into a UTF-8 buffer, and the previous stream is put back even if the press
            // throws.
            PrintStream out = System.out;
            ByteArrayOutputStream printed = new ByteArrayOutputStream();
            System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
            try {
                widget(screen, Button.class, "Prices & Info").onPress();
            } finally {
                System.setOut(out);
            }
            assertTrue(printed.toString(StandardCharsets.UTF_8).contains("Opening URI: https://channel.example/prices"));

            key.setValue(WorldFixture.KEY);
            widget(screen, Button.class, "Save").onPress();
            assertEquals(WorldFixture.KEY, ClientConfig.CONFIG.openRouterApiKey.get());
            // Saving writes through to the TOML file in the game directory, not only to the
            // in-memory value.
            assertTrue(Files.readString(WorldFixture.GAME_DIR.resolve("config/landemex-client.toml"))
                    .contains("openrouter_api_key = \"" + WorldFixture.KEY + "\""));
            // The screen is still shown right after Save, and the switch back to the parent
            // happens in a later client task.
            assertSame(screen, MC.screen);
            assertTrue(await(() -> MC.screen == parent), "back to the Mods list after saving");

            Screen again = WorldFixture.HOST.openConfigScreen("landemex", parent);
            widget(again, Button.class, "Cancel").onPress();
            // Cancel switches back to the parent at once, with no task to wait for.
            assertSame(parent, MC.screen);
        } finally {
            FakeLLM.restoreConfig();
            ClientConfig.CONFIG_SPEC.save();
            MC.setScreen(null);
        }
    }

    private static List<String> shown(Screen screen) {
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0);
        // Every string drawn during one render pass with mouse (0, 0) is returned in drawing
        // order.
        return graphics.getDrawnStrings();
    }

    private static List<EditBox> fields(Screen screen) {
        return screen.children().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).toList();
    }

    private static <T extends AbstractWidget> T widget(Screen screen, Class<T> type, String text) {
        // Matches on a label prefix because a CycleButton's label has its current value appended.
        return screen.children().stream().filter(type::isInstance).map(type::cast)
                .filter(w -> w.getMessage().getString().startsWith(text)).findFirst().orElseThrow();
    }

    /** Runs the client-thread tasks until the condition holds (at most 10 s). */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10 s of wall-clock time. The condition is checked once more after the
        // loop, so a result that lands at the deadline still counts.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            MC.runTasks();
        }
        return condition.getAsBoolean();
    }
}
