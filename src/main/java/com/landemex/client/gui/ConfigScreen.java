/*
 * Builds a client settings screen for choosing an AI provider and entering its connection details,
 * with a live connection test and a save that writes to disk. init lays out a provider selector
 * and then either the OPENROUTER fields or the custom proxy fields, picked from the stored
 * provider. Changing the provider rebuilds the whole screen. Test and Save copy the text fields
 * into the shared ClientConfig.CONFIG; only Save also persists the spec. An async test locks the
 * inputs until its result comes back on the client thread, while tick and render animate a waiting
 * message.
 */
package com.landemex.client.gui;

import com.landemex.client.LLMClient;
import com.landemex.config.ClientConfig;
import com.landemex.config.LLMModel;
import com.landemex.config.LLMProvider;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ConfigScreen extends Screen {
    /**
     * Screen reopened by Cancel, by Escape through onClose, and by the delayed return after Save.
     */
    private final Screen parent;

    // UI Components
    private CycleButton<LLMProvider> providerSelector;
    /**
     * Created only when init runs with the OPENROUTER provider, so it is null until such a build
     * happens; the enable and disable helpers and keyPressed check for null for this reason.
     */
    private EditBox apiKeyField; // For OpenRouter
    private CycleButton<LLMModel> modelSelector; // For OpenRouter

    // Custom proxy fields
    private EditBox customProxyUrlField;
    /**
     * Like the URL and model fields, created only when init runs with a provider other than
     * OPENROUTER.
     */
    private EditBox customProxyApiKeyField;
    private EditBox customProxyModelField;

    private Button testButton;
    private Button saveButton;
    private Button cancelButton;

    /**
     * Null means no status line is drawn; while isLoading is true the animated text is drawn in
     * its place.
     */
    private Component statusMessage = null;
    private boolean isLoading = false;
    /**
     * Reset to zero when a test starts and advanced by tick only while isLoading is true; render
     * turns it into the dot count.
     */
    private int loadingTicks = 0;

    public ConfigScreen(Component title, Screen parent) {
        super(title);
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();

        int centerX = this.width / 2;
        // Every widget and label is placed relative to this anchor, 80 pixels above the vertical
        // centre. render recomputes the same value so labels stay aligned after a resize.
        int startY = this.height / 2 - 80;

        // Provider selector
        this.providerSelector = CycleButton.<LLMProvider>builder(provider -> Component.literal(provider.toString()))
                .withValues(LLMProvider.values())
                .withInitialValue(ClientConfig.CONFIG.llmProvider.get())
                .create(centerX - 150, startY, 300, 20, Component.literal("AI Provider"),
                        (button, value) -> {
                            // The provider goes into the in-memory config at once, without saving
                            // to disk; rebuildWidgets clears the widgets and runs init again,
                            // which reads this value to choose the field set below.
                            ClientConfig.CONFIG.llmProvider.set(value);
                            // Rebuild to show appropriate fields
                            this.rebuildWidgets();
                        });
        this.addRenderableWidget(providerSelector);

        // Set up fields based on provider
        LLMProvider currentProvider = ClientConfig.CONFIG.llmProvider.get();

        if (currentProvider == LLMProvider.OPENROUTER) {
            // OpenRouter fields
            addOpenRouterFields(centerX, startY + 40);
        } else {
            // Custom proxy fields
            addCustomProxyFields(centerX, startY + 40);
        }

        // Prices & Info button
        Button pricesButton = Button.builder(
            Component.literal("Prices & Info (Telegram)"),
            button -> Util.getPlatform().openUri("https://channel.example/prices")
        ).pos(centerX - 150, startY + 120).size(300, 20).build();
        this.addRenderableWidget(pricesButton);

        // Test button
        this.testButton = Button.builder(
                Component.literal("Test Connection"),
                button -> onTestButtonPressed()
        ).pos(centerX - 150, startY + 150).size(300, 20).build();
        this.addRenderableWidget(testButton);

        // Save button
        this.saveButton = Button.builder(
                Component.literal("Save"),
                button -> onSaveButtonPressed()
        ).pos(centerX - 150, startY + 180).size(145, 20).build();
        // Save and Cancel share one row: 145 + 10 gap + 145 = 300, the same width as the controls
        // above them.
        this.addRenderableWidget(saveButton);

        // Cancel button
        this.cancelButton = Button.builder(
                Component.literal("Cancel"),
                button -> this.minecraft.setScreen(parent)
        ).pos(centerX + 5, startY + 180).size(145, 20).build();
        this.addRenderableWidget(cancelButton);
    }

    /**
     * startY here is already anchor + 40, so the key box lands at anchor + 55 and the model
     * selector at anchor + 95, each 15 pixels below its label drawn in render at anchor + 40 and
     * anchor + 80. The model choice is written to the config as soon as it is cycled, unlike the
     * key text, which is written only by Test or Save.
     */
    private void addOpenRouterFields(int centerX, int startY) {
        // API Key text field
        this.apiKeyField = new EditBox(this.font, centerX - 150, startY + 15, 300, 20,
                Component.literal("API Key"));
        // The limit is raised before setValue, which cuts any text longer than the current limit.
        this.apiKeyField.setMaxLength(256);
        this.apiKeyField.setValue(ClientConfig.CONFIG.openRouterApiKey.get());
        this.apiKeyField.setHint(Component.literal("sk-or-v1-...").withStyle(ChatFormatting.GRAY));
        this.addRenderableWidget(apiKeyField);

        // Model selector
        this.modelSelector = CycleButton.<LLMModel>builder(model -> Component.literal(model.toString()))
                .withValues(LLMModel.values())
                .withInitialValue(ClientConfig.CONFIG.selectedModel.get())
                .create(centerX - 150, startY + 55, 300, 20, Component.literal("Model"),
                        (button, value) -> ClientConfig.CONFIG.selectedModel.set(value));
        this.addRenderableWidget(modelSelector);
    }

    /**
     * The URL box spans the full 300 pixels at anchor + 55. The key and model boxes split the next
     * row into two 145-pixel halves at anchor + 95, matching the left and right labels drawn in
     * render at anchor + 80.
     */
    private void addCustomProxyFields(int centerX, int startY) {
        // Custom Proxy URL field
        this.customProxyUrlField = new EditBox(this.font, centerX - 150, startY + 15, 300, 20,
                Component.literal("Base URL"));
        this.customProxyUrlField.setMaxLength(256);
        this.customProxyUrlField.setValue(ClientConfig.CONFIG.customProxyUrl.get());
        this.customProxyUrlField.setHint(Component.literal("https://openrouter.ai/api/v1").withStyle(ChatFormatting.GRAY));
        this.addRenderableWidget(customProxyUrlField);

        // API Key field (optional)
        this.customProxyApiKeyField = new EditBox(this.font, centerX - 150, startY + 55, 145, 20,
                Component.literal("API Key"));
        this.customProxyApiKeyField.setMaxLength(256);
        this.customProxyApiKeyField.setValue(ClientConfig.CONFIG.customProxyApiKey.get());
        this.customProxyApiKeyField.setHint(Component.literal("optional").withStyle(ChatFormatting.GRAY));
        this.addRenderableWidget(customProxyApiKeyField);

        // Model name field
        this.customProxyModelField = new EditBox(this.font, centerX + 5, startY + 55, 145, 20,
                Component.literal("Model Name"));
        // The model name allows 128 characters, fewer than the 256 allowed for the URL and key.
        this.customProxyModelField.setMaxLength(128);
        this.customProxyModelField.setValue(ClientConfig.CONFIG.customProxyModelName.get());
        this.customProxyModelField.setHint(Component.literal("google/gemini-2.5-flash").withStyle(ChatFormatting.GRAY));
        this.addRenderableWidget(customProxyModelField);
    }

    @Override
    public void tick() {
        super.tick();

        // Animate loading dots
        if (isLoading) {
            loadingTicks++;
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Background
        this.renderBackground(graphics, mouseX, mouseY, partialTick);

        // Widgets
        super.render(graphics, mouseX, mouseY, partialTick);

        // Title
        graphics.drawCenteredString(this.font, this.title, this.width / 2, 20, 0xFFFFFF);

        int centerX = this.width / 2;
        int startY = this.height / 2 - 80;

        // Provider label
        graphics.drawString(this.font, Component.literal("AI Provider:"), centerX - 150, startY - 15, 0xFFFFFF);

        // render reads the provider from the config each frame rather than from a field, so the
        // labels always match the field set that init built from the same value.
        LLMProvider currentProvider = ClientConfig.CONFIG.llmProvider.get();

        if (currentProvider == LLMProvider.OPENROUTER) {
            // OpenRouter labels
            graphics.drawString(this.font, Component.literal("OpenRouter API Key:"), centerX - 150, startY + 40, 0xFFFFFF);
            graphics.drawString(this.font, Component.literal("AI Model:"), centerX - 150, startY + 80, 0xFFFFFF);
        } else {
            // Custom proxy labels
            graphics.drawString(this.font, Component.literal("Server URL:"), centerX - 150, startY + 40, 0xFFFFFF);
            graphics.drawString(this.font, Component.literal("API Key (optional):"), centerX - 150, startY + 80, 0xFFFFFF);
            graphics.drawString(this.font, Component.literal("Model:"), centerX + 5, startY + 80, 0xFFFFFF);
        }

        // Status message with loading animation
        if (isLoading) {
            // Show loading dots: "Testing", "Testing.", "Testing..", "Testing..."
            String dots = ".".repeat((loadingTicks / 10) % 4);
            // The dot count cycles every 40 ticks: at loadingTicks 25, 25 / 10 = 2 and 2 % 4 = 2,
            // giving "Testing..". At 40, 4 % 4 = 0, so the text drops back to "Testing".
            Component loading = Component.literal("Testing" + dots)
                    .withStyle(ChatFormatting.GRAY);
            graphics.drawCenteredString(this.font, loading, centerX, startY + 200, 0xFFFFFF);
        } else if (statusMessage != null) {
            graphics.drawCenteredString(this.font, statusMessage, centerX, startY + 200, 0xFFFFFF);
        }

        // Help text
        String helpText;
        // The help line sits at anchor + 230, below the status line at anchor + 200, so the two
        // never overlap.
        if (currentProvider == LLMProvider.OPENROUTER) {
            helpText = "Get your API key at https://openrouter.ai/keys";
        } else {
            helpText = "Local models NOT recommended - only FAST models work well";
        }
        graphics.drawCenteredString(this.font,
                Component.literal(helpText)
                        .withStyle(ChatFormatting.DARK_GRAY),
                centerX, startY + 230, 0x404040);
    }

    /**
     * Checks the visible fields for the current provider and returns early with a yellow warning
     * on the first failure, before anything is written or requested. On success it copies the
     * values into the in-memory config, because LLMClient.testConnection takes no arguments. It
     * then locks the UI until the result arrives.
     */
    private void onTestButtonPressed() {
        // Get values based on provider
        LLMProvider provider = ClientConfig.CONFIG.llmProvider.get();

        if (provider == LLMProvider.OPENROUTER) {
            String apiKey = apiKeyField.getValue().trim();

            // Validate API key format
            if (apiKey.isEmpty()) {
                statusMessage = Component.literal("⚠ Please enter an API key")
                        .withStyle(ChatFormatting.YELLOW);
                return;
            }

            // A key that fails this check leaves the stored key unchanged, because the method
            // returns before the set call below.
            if (!LLMClient.isValidFormat(apiKey)) {
                statusMessage = Component.literal("⚠ Invalid format (should start with sk-or-v1-)")
                        .withStyle(ChatFormatting.YELLOW);
                return;
            }

            // Temporarily save API key for testing
            ClientConfig.CONFIG.openRouterApiKey.set(apiKey);
        } else {
            String url = customProxyUrlField.getValue().trim();
            String modelName = customProxyModelField.getValue().trim();

            // Validate URL
            if (url.isEmpty()) {
                statusMessage = Component.literal("⚠ Please enter server URL")
                        .withStyle(ChatFormatting.YELLOW);
                return;
            }

            // Validate model name
            if (modelName.isEmpty()) {
                statusMessage = Component.literal("⚠ Please enter model name")
                        .withStyle(ChatFormatting.YELLOW);
                return;
            }

            // Temporarily save proxy settings for testing
            ClientConfig.CONFIG.customProxyUrl.set(url);
            // The optional key is stored even when blank, after trimming, while URL and model must
            // be non-empty.
            ClientConfig.CONFIG.customProxyApiKey.set(customProxyApiKeyField.getValue().trim());
            ClientConfig.CONFIG.customProxyModelName.set(modelName);
        }

        // Disable buttons and fields, show loading
        testButton.active = false;
        // Save is locked along with Test, so neither a second test nor a save can start while a
        // request is in flight.
        saveButton.active = false;
        disableInputFields();
        isLoading = true;
        loadingTicks = 0;
        statusMessage = null;

        // Test connection asynchronously
        LLMClient.testConnection().thenAccept(result -> {
            // Update UI on main thread
            Minecraft.getInstance().execute(() -> {
                // The future may complete on another thread, so this runs through
                // Minecraft.execute on the client thread; the widgets and the status fields are
                // changed only there.
                testButton.active = true;
                saveButton.active = true;
                enableInputFields();
                isLoading = false;

                // The result's message is shown after a check or cross mark, in green for success
                // and red for failure.
                if (result.success) {
                    statusMessage = Component.literal("✓ " + result.message)
                            .withStyle(ChatFormatting.GREEN);
                } else {
                    statusMessage = Component.literal("✗ " + result.message)
                            .withStyle(ChatFormatting.RED);
                }
            });
        });
    }

    /**
     * Saving skips the checks that Test applies, so empty values can be stored. Only the fields of
     * the current provider are copied; the other provider's stored values are left as they were.
     */
    private void onSaveButtonPressed() {
        // Save values based on provider
        LLMProvider provider = ClientConfig.CONFIG.llmProvider.get();

        if (provider == LLMProvider.OPENROUTER) {
            String apiKey = apiKeyField.getValue().trim();
            ClientConfig.CONFIG.openRouterApiKey.set(apiKey);
        } else {
            ClientConfig.CONFIG.customProxyUrl.set(customProxyUrlField.getValue().trim());
            ClientConfig.CONFIG.customProxyApiKey.set(customProxyApiKeyField.getValue().trim());
            ClientConfig.CONFIG.customProxyModelName.set(customProxyModelField.getValue().trim());
        }

        // Persists the whole spec, so values already put into the config by the selectors or by an
        // earlier test are written too.
        ClientConfig.CONFIG_SPEC.save();

        // Show success and close
        statusMessage = Component.literal("✓ Configuration saved")
                .withStyle(ChatFormatting.GREEN);

        // Return to parent after a brief delay
        new Thread(() -> {
            // A plain background thread waits one second so the green confirmation is visible,
            // then hands the screen change to the client thread.
            try {
                Thread.sleep(1000);
                Minecraft.getInstance().execute(() -> {
                    // Checked on the client thread: if the user already left through Cancel or
                    // Escape, or opened another screen, the switch is skipped.
                    if (minecraft != null && minecraft.screen == this) {
                        minecraft.setScreen(parent);
                    }
                });
            } catch (InterruptedException e) {
                // Restores the interrupt flag; an interrupted wait simply never returns to the
                // parent.
                Thread.currentThread().interrupt();
            }
        }).start();
    }

    /**
     * Each field is checked for null because only one provider's set may have been built. The
     * widgets stay visible; only typing is blocked.
     */
    private void disableInputFields() {
        if (apiKeyField != null) apiKeyField.setEditable(false);
        if (customProxyUrlField != null) customProxyUrlField.setEditable(false);
        if (customProxyApiKeyField != null) customProxyApiKeyField.setEditable(false);
        if (customProxyModelField != null) customProxyModelField.setEditable(false);
    }

    private void enableInputFields() {
        if (apiKeyField != null) apiKeyField.setEditable(true);
        if (customProxyUrlField != null) customProxyUrlField.setEditable(true);
        if (customProxyApiKeyField != null) customProxyApiKeyField.setEditable(true);
        if (customProxyModelField != null) customProxyModelField.setEditable(true);
    }

    @Override
    public void onClose() {
        // Escape behaves like Cancel and does not save the spec; changes already made in the
        // in-memory config stay set.
        this.minecraft.setScreen(parent);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Enter in a focused input field runs the connection test
        if (keyCode == 257) { // ENTER
            // 257 is the GLFW key code for Enter. Enter triggers a test only when a text field of
            // the current provider has focus.
            LLMProvider provider = ClientConfig.CONFIG.llmProvider.get();
            // Returning true consumes the key, so neither the field nor the default handling sees
            // this Enter.
            if (provider == LLMProvider.OPENROUTER && apiKeyField != null && apiKeyField.isFocused()) {
                onTestButtonPressed();
                return true;
            }
            if (provider == LLMProvider.CUSTOM_PROXY &&
                ((customProxyUrlField != null && customProxyUrlField.isFocused()) ||
                 (customProxyApiKeyField != null && customProxyApiKeyField.isFocused()) ||
                 (customProxyModelField != null && customProxyModelField.isFocused()))) {
                onTestButtonPressed();
                return true;
            }
        }
        // Every other key, and Enter with no input field focused, goes to the default handling,
        // which includes Escape calling onClose.
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
