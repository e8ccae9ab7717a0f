package com.landemex.config;

/**
 * Available LLM models for the AI Girlfriend mod.
 */
public enum LLMModel {
    /**
     * displayName is only what toString returns for on-screen lists. modelId is the OpenRouter
     * model ID returned by getModelId.
     */
    GEMINI_2_5_FLASH("Gemini 2.5 Flash", "google/gemini-2.5-flash"),
    GEMINI_2_5_FLASH_LITE("Gemini 2.5 Flash Lite", "google/gemini-2.5-flash-lite"),
    GEMINI_3_FLASH("Gemini 3 Flash (Preview)", "google/gemini-3-flash-preview-20251217"),
    GEMINI_2_0_FLASH("Gemini 2.0 Flash (Legacy)", "google/gemini-2.0-flash-001");

    private final String displayName;
    private final String modelId;

    LLMModel(String displayName, String modelId) {
        this.displayName = displayName;
        this.modelId = modelId;
    }

    /**
     * Get the OpenRouter model ID.
     * @return Model ID string
     */
    public String getModelId() {
        return modelId;
    }

    /**
     * Get a user-friendly display name.
     * @return Display name string
     */
    @Override
    public String toString() {
        return displayName;
    }
}
