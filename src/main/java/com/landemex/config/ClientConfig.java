/*
 * Builds the mod's client configuration layout and one shared instance of it with NeoForge's
 * ModConfigSpec builder. The static block hands the private constructor to configure, which runs
 * it once against a builder and returns both the filled instance and the finished spec. Each
 * define call registers a key with its default and returns a handle that is kept in a final field.
 * Keys are grouped by push and pop into an "api" section and a "behavior" section, so each push
 * must be closed before the next section opens.
 */
package com.landemex.config;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Client-side configuration handler for AI Girlfriend mod.
 *
 * Supports two AI providers:
 * 1. OpenRouter (cloud-based) - No local setup required
 * 2. Custom Proxy (for local LLM or alternative providers)
 */
public class ClientConfig {

    /**
     * The one instance whose value handles every reader uses; it is assigned only in the static
     * block, together with CONFIG_SPEC.
     */
    public static final ClientConfig CONFIG;
    /**
     * Spec built in the same builder pass as CONFIG; the handles in CONFIG read their values
     * through it.
     */
    public static final ModConfigSpec CONFIG_SPEC;

    // === API CONFIGURATION ===

    public final ModConfigSpec.EnumValue<LLMProvider> llmProvider;
    /**
     * Plain string key with no validator attached, so any text is accepted.
     */
    public final ModConfigSpec.ConfigValue<String> openRouterApiKey;
    /**
     * Stored in the file by constant name; LLMModel.getModelId supplies the id string for the
     * chosen constant.
     */
    public final ModConfigSpec.EnumValue<LLMModel> selectedModel;
    /**
     * This key, the proxy key and the proxy model name are all plain strings with no format check.
     */
    public final ModConfigSpec.ConfigValue<String> customProxyUrl;
    public final ModConfigSpec.ConfigValue<String> customProxyApiKey;
    public final ModConfigSpec.ConfigValue<String> customProxyModelName;

    // === BEHAVIOR CONFIGURATION ===

    public final ModConfigSpec.EnumValue<ResponseSpeed> responseSpeed;
    public final ModConfigSpec.DoubleValue autonomousRangeRadius;

    static {
        // configure calls the constructor with the builder and then builds the spec, so the fields
        // are set before the spec is frozen.
        final Pair<ClientConfig, ModConfigSpec> specPair = new ModConfigSpec.Builder()
                .configure(ClientConfig::new);
        CONFIG = specPair.getLeft();
        CONFIG_SPEC = specPair.getRight();
    }

    /**
     * Private, so only the static block creates an instance; the order of define calls fixes each
     * key's section and its place in the file.
     */
    private ClientConfig(ModConfigSpec.Builder builder) {
        // === API SETTINGS ===
        builder
                .comment("API Configuration")
                .comment("Choose between cloud-based (OpenRouter) or custom OpenAI-compatible proxy")
                .push("api");

        // AI Provider Selection
        llmProvider = builder
                .comment("AI Provider Selection")
                .comment("OPENROUTER: Cloud-based, requires API key and credits")
                .comment("CUSTOM_PROXY: Any OpenAI-compatible API (Ollama, LM Studio, vLLM, etc.)")
                .translation("landemex.config.llm_provider")
                .defineEnum("llm_provider", LLMProvider.OPENROUTER);

        // OpenRouter Settings
        openRouterApiKey = builder
                .comment("Your OpenRouter API key (format: sk-or-v1-...)")
                .comment("Required only if using OPENROUTER provider")
                .comment("Get your key from https://openrouter.ai/keys")
                .comment("SECURITY WARNING: Keep this key secret! Never share it publicly.")
                .translation("landemex.config.openrouter_api_key")
                .define("openrouter_api_key", "");

        selectedModel = builder
                .comment("LLM model to use for AI decisions (OpenRouter only)")
                .comment("Available models: Gemini 2.5 Flash (default), 2.5 Flash Lite, 3 Flash Preview, 2.0 Flash Legacy")
                .comment("Ignored if using CUSTOM_PROXY provider")
                .translation("landemex.config.llm_model")
                .defineEnum("llm_model", LLMModel.GEMINI_2_5_FLASH);

        // Custom Proxy Settings
        customProxyUrl = builder
                .comment("Custom proxy server URL (Custom Proxy provider only)")
                .comment("Must be an OpenAI-compatible endpoint with /v1 path")
                .comment("Examples: http://localhost:11434/v1 (Ollama), http://localhost:1234/v1 (LM Studio)")
                .translation("landemex.config.custom_proxy_url")
                .define("custom_proxy_url", "https://openrouter.ai/api/v1");

        customProxyApiKey = builder
                .comment("API key for custom proxy (optional)")
                .comment("Leave empty if your proxy does not require authentication")
                .translation("landemex.config.custom_proxy_api_key")
                .define("custom_proxy_api_key", "");

        customProxyModelName = builder
                .comment("Model name for custom proxy")
                .comment("Examples: llama3.2, mistral, gemma2:9b, etc.")
                .comment("Use your provider's model listing to see available models")
                .translation("landemex.config.custom_proxy_model_name")
                .define("custom_proxy_model_name", "google/gemini-2.5-flash");

        // Closes "api" so that the behavior keys are not nested under it.
        builder.pop();

        // === BEHAVIOR TUNING ===
        builder
                .comment("AI Behavior Configuration")
                .comment("Control how the AI girlfriend behaves and responds")
                .push("behavior");

        // Only the preset name is stored, and the delay bounds come from the constant. For
        // example, MEDIUM gives a minimum of 0.5 s, a maximum of 5.0 s and a default of 1.5 s.
        responseSpeed = builder
                .comment("AI response speed preset")
                .comment("FAST: Most responsive, more API calls (min 0.2s, max 2s, default 0.5s)")
                .comment("MEDIUM: Balanced responsiveness (min 0.5s, max 5s, default 1.5s)")
                .comment("SLOW: Slower but saves API costs (min 1s, max 10s, default 3s)")
                .translation("landemex.config.response_speed")
                .defineEnum("response_speed", ResponseSpeed.MEDIUM);

        // Arguments are name, default, minimum and maximum, so the default is 75.0 blocks and the
        // value is limited to 20 through 200. A file value such as 250 falls outside the range
        // check.
        autonomousRangeRadius = builder
                .comment("Autonomous behavior range radius (in blocks)")
                .comment("Your AI girlfriend will freely explore and work within this distance from you")
                .comment("She won't automatically follow you, but will stay within this range")
                .comment("Recommended: 50-100 blocks. Default: 75 blocks")
                .translation("landemex.config.autonomous_range_radius")
                .defineInRange("autonomous_range_radius", 75.0, 20.0, 200.0);

        // Closes "behavior" and leaves the builder at its root, so every push has a matching pop.
        builder.pop();
    }
}
