/*
 * Builds the JSON body of a chat-completion request for the girlfriend's decision call.
 * buildRequest picks the model name for the configured provider and adds a system message from
 * PersonalityManager in the stored language. It adds a user message from buildContextPrompt and
 * asks for a JSON-object reply with at most 1000 tokens at temperature 0.7. buildContextPrompt
 * gathers world context, recent chat, the player message and the action executor's drained
 * feedback and queue, then appends the reply layout (thoughts, actions,
 * next_decision_delay_seconds, and detected_language when needed). buildTestRequest makes a
 * minimal "Say hello" body with the same model choice.
 */
package com.landemex.ai;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.landemex.ai.model.ContextData;
import com.landemex.config.ClientConfig;
import com.landemex.config.LLMProvider;
import com.landemex.entity.GirlfriendEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LLMRequestBuilder {
    private static final Logger LOGGER = LoggerFactory.getLogger(LLMRequestBuilder.class);
    /**
     * Pretty printing enlarges the body, and estimateTokenCount counts those extra characters too.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static String buildRequest(GirlfriendEntity entity, String playerMessage) {
        JsonObject request = new JsonObject();

        LLMProvider provider = ClientConfig.CONFIG.llmProvider.get();
        String model;

        // Mirrors the key choice in AIDecisionManager: CUSTOM_PROXY uses the free-text model name,
        // and every other provider uses the selected enum's model id.
        if (provider == LLMProvider.CUSTOM_PROXY) {
            model = ClientConfig.CONFIG.customProxyModelName.get();
        } else {
            model = ClientConfig.CONFIG.selectedModel.get().getModelId();
        }

        request.addProperty("model", model);

        JsonArray messages = new JsonArray();

        String preferredLanguage = entity.getMemorySystem().getPreferredLanguage();

        JsonObject systemMessage = new JsonObject();
        systemMessage.addProperty("role", "system");
        systemMessage.addProperty("content", PersonalityManager.getHelperSystemPrompt(preferredLanguage));
        messages.add(systemMessage);

        JsonObject userMessage = new JsonObject();
        userMessage.addProperty("role", "user");

        String contextPrompt = buildContextPrompt(entity, playerMessage);
        userMessage.addProperty("content", contextPrompt);

        messages.add(userMessage);

        request.add("messages", messages);

        // The same JSON requirement is also spelled out in the prompt text, so the reply format
        // does not rest on this field alone.
        JsonObject responseFormat = new JsonObject();
        responseFormat.addProperty("type", "json_object");
        request.add("response_format", responseFormat);

        request.addProperty("max_tokens", 1000);
        request.addProperty("temperature", 0.7);

        String requestJson = GSON.toJson(request);
        LOGGER.debug("Built LLM request ({} characters)", requestJson.length());

        return requestJson;
    }

    private static String buildContextPrompt(GirlfriendEntity entity, String playerMessage) {
        ContextData context = WorldContextCollector.collectContext(entity);

        MemorySystem memory = entity.getMemorySystem();
        if (memory != null) {
            // When memory is null, no recent messages are set and language detection below is
            // skipped.
            context.setRecentMessages(memory.getRecentMessages());
        }

        if (playerMessage != null && !playerMessage.isEmpty()) {
            context.setPlayerMessage(playerMessage);
        }

        ActionExecutor actionExecutor = entity.getActionExecutor();
        if (actionExecutor != null) {
            // Building a request drains the feedback, so those outcomes are consumed even if the
            // request later fails.
            context.setPreviousActionFeedback(actionExecutor.getAndClearRecentFeedback());
            context.setQueuedActions(actionExecutor.getQueuedActionNames());
        }

        String contextStr = WorldContextCollector.formatContextForLLM(context, entity);

        // Ask for language detection only on a player message before any language is stored
        boolean needsLanguageDetection = false;
        // Example: a first chat message with no stored language selects the detection variant.
        // Decisions made without a player message (null) never ask for detection.
        if (memory != null && playerMessage != null && !playerMessage.isEmpty()) {
            needsLanguageDetection = !memory.hasLanguagePreference();
        }

        String instruction;
        // The two instruction texts differ only in the detection paragraph and the
        // detected_language field.
        if (needsLanguageDetection) {
            instruction = "\n\nBased on the above context, decide what actions to take and when to make your next decision.\n\n" +
                          "LANGUAGE DETECTION: This is the first message from the player. Please detect the language they are using\n" +
                          "and include it in your response. Add a \"detected_language\" field to your JSON response with the language name\n" +
                          "(e.g., \"Russian\", \"English\", \"Spanish\", etc.). You will use this language for all future responses.\n\n" +
                          "IMPORTANT: You must respond with valid JSON in this exact format:\n" +
                          "{\n" +
                          "  \"thoughts\": \"brief internal reasoning (optional)\",\n" +
                          "  \"detected_language\": \"language name\",\n" +
                          "  \"actions\": [\n" +
                          "    {\"tool\": \"tool_name\", \"parameters\": {...}},\n" +
                          "    ...\n" +
                          "  ],\n" +
                          "  \"next_decision_delay_seconds\": 1.0\n" +
                          "}\n\n" +
                          "Remember to adapt next_decision_delay_seconds based on the situation!\n";
        } else {
            instruction = "\n\nBased on the above context, decide what actions to take and when to make your next decision.\n\n" +
                          "IMPORTANT: You must respond with valid JSON in this exact format:\n" +
                          "{\n" +
                          "  \"thoughts\": \"brief internal reasoning (optional)\",\n" +
                          "  \"actions\": [\n" +
                          "    {\"tool\": \"tool_name\", \"parameters\": {...}},\n" +
                          "    ...\n" +
                          "  ],\n" +
                          "  \"next_decision_delay_seconds\": 1.0\n" +
                          "}\n\n" +
                          "Remember to adapt next_decision_delay_seconds based on the situation!\n";
        }

        // The context comes first and the format rules close the user message.
        return contextStr + instruction;
    }

    public static String buildTestRequest() {
        JsonObject request = new JsonObject();

        LLMProvider provider = ClientConfig.CONFIG.llmProvider.get();
        String model;

        if (provider == LLMProvider.CUSTOM_PROXY) {
            model = ClientConfig.CONFIG.customProxyModelName.get();
        } else {
            model = ClientConfig.CONFIG.selectedModel.get().getModelId();
        }

        request.addProperty("model", model);

        JsonArray messages = new JsonArray();
        JsonObject message = new JsonObject();
        message.addProperty("role", "user");
        message.addProperty("content", "Say hello");
        messages.add(message);

        request.add("messages", messages);
        // Ten tokens keeps the test reply short. No system message or response_format is sent.
        request.addProperty("max_tokens", 10);

        return GSON.toJson(request);
    }

    // Rough estimate of about four characters per token
    public static int estimateTokenCount(String request) {
        // Integer division floors the result: a 2000-character body gives 500, and fewer than 4
        // characters gives 0.
        return request.length() / 4;
    }
}
