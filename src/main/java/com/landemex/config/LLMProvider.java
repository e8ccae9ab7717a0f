package com.landemex.config;

/**
 * LLM providers the AI Girlfriend mod can send its requests to.
 */
public enum LLMProvider {
    /**
     * OpenRouter cloud API; requires an API key.
     */
    OPENROUTER("OpenRouter", true),

    /**
     * Any OpenAI-compatible server (Ollama, LM Studio, vLLM, ...); the API key is optional.
     */
    CUSTOM_PROXY("Custom Proxy", false);

    private final String displayName;
    private final boolean requiresApiKey;

    LLMProvider(String displayName, boolean requiresApiKey) {
        this.displayName = displayName;
        this.requiresApiKey = requiresApiKey;
    }

    /**
     * Whether requests to this provider need an API key.
     * @return true if an API key is required
     */
    public boolean requiresApiKey() {
        return requiresApiKey;
    }

    /**
     * Get a user-friendly display name.
     * @return Display name string
     */
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
