/*
 * Asks a language model what the girlfriend entity should do next, and paces those requests in
 * game ticks. makeDecision picks the API key for the configured provider, builds the body with
 * LLMRequestBuilder, sends it through LLMClient and parses the JSON reply into a DecisionResult.
 * Every failure path instead returns a fallback result with no actions and the configured default
 * delay. A volatile flag allows only one request in flight and is cleared by the completion
 * stages. lastDecisionTime and nextDecisionDelay are updated by both success and fallback, so the
 * timer read by shouldMakeDecision and getTimeUntilNextDecision restarts after every decision.
 */
package com.landemex.ai;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.landemex.ai.model.ActionRequest;
import com.landemex.ai.model.DecisionResult;
import com.landemex.ai.model.LLMResponse;
import com.landemex.client.LLMClient;
import com.landemex.config.ClientConfig;
import com.landemex.config.LLMProvider;
import com.landemex.config.ResponseSpeed;
import com.landemex.entity.GirlfriendEntity;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AIDecisionManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(AIDecisionManager.class);
    private static final Gson GSON = new GsonBuilder().create();

    private final GirlfriendEntity entity;
    /**
     * Starts at 0, so shouldMakeDecision compares the raw game time against the delay until the
     * first decision completes.
     */
    private long lastDecisionTime = 0;
    private long nextDecisionDelay = getDefaultDelayTicks();
    /**
     * Volatile because the thenApply and exceptionally stages may run on whichever thread
     * completes the HTTP future, not the caller's thread.
     */
    private volatile boolean decisionInProgress = false;

    public AIDecisionManager(GirlfriendEntity entity) {
        this.entity = entity;
    }

    /**
     * Converts configured seconds to ticks at 20 ticks per second, truncating the fraction: 1.5 s
     * gives 30 ticks and 0.07 s gives 1.
     */
    private long getDefaultDelayTicks() {
        ResponseSpeed speed = ClientConfig.CONFIG.responseSpeed.get();
        return (long) (speed.getDefaultDelay() * 20.0);
    }

    public CompletableFuture<DecisionResult> makeDecision(String playerMessage) {
        // A second call while one is pending is not queued. It returns an already completed
        // fallback, which also restarts the timer with the default delay.
        if (decisionInProgress) {
            LOGGER.warn("Decision already in progress for {}, ignoring new request (player message: {})",
                       entity.getName().getString(),
                       playerMessage != null ? "\"" + playerMessage + "\"" : "none");
            return CompletableFuture.completedFuture(createFallbackDecision("Decision already in progress"));
        }

        decisionInProgress = true;

        LLMProvider provider = ClientConfig.CONFIG.llmProvider.get();
        String apiKey;

        // CUSTOM_PROXY reads its own key, and every other provider reads the OpenRouter key.
        if (provider == LLMProvider.CUSTOM_PROXY) {
            apiKey = ClientConfig.CONFIG.customProxyApiKey.get();
        } else {
            apiKey = ClientConfig.CONFIG.openRouterApiKey.get();
        }

        // Providers that need no key skip this check, so an empty key can be sent on. The flag is
        // cleared here because no future exists yet to clear it.
        if (provider.requiresApiKey() && (apiKey == null || apiKey.isEmpty())) {
            LOGGER.error("No API key configured for OpenRouter!");
            decisionInProgress = false;
            return CompletableFuture.completedFuture(createFallbackDecision("No API key configured for OpenRouter"));
        }

        String requestJson = LLMRequestBuilder.buildRequest(entity, playerMessage);
        LOGGER.info("Making AI decision for {} using {} (player message: {})",
                   entity.getName().getString(),
                   provider.getDisplayName(),
                   playerMessage != null ? "\"" + playerMessage + "\"" : "none");

        // The finally block in thenApply releases the flag on every return from the parsing code.
        // exceptionally covers a failed HTTP future, where thenApply is skipped.
        return LLMClient.sendChatCompletion(apiKey, requestJson)
            .thenApply(result -> {
                try {
                    if (!result.success) {
                        LOGGER.error("LLM request failed: {}", result.error);
                        return createFallbackDecision(result.error);
                    }

                    try {
                        String content = result.content;
                        LOGGER.debug("LLM response: {}", content);

                        // Gson returns null for null or empty content, which is handled just
                        // below, and throws JsonSyntaxException for malformed text.
                        LLMResponse response = GSON.fromJson(content, LLMResponse.class);

                        if (response == null) {
                            LOGGER.error("Failed to parse LLM response");
                            return createFallbackDecision("Invalid LLM response format");
                        }

                        if (response.getThoughts() != null && !response.getThoughts().isEmpty()) {
                            LOGGER.debug("LLM thoughts: {}", response.getThoughts());
                        }

                        if (response.getDetectedLanguage() != null && !response.getDetectedLanguage().isEmpty()) {
                            // LLMRequestBuilder reads the stored language back for the system
                            // prompt and asks for detection only while memory holds no preference.
                            entity.getMemorySystem().setPreferredLanguage(response.getDetectedLanguage());
                            LOGGER.info("Detected and saved language: {}", response.getDetectedLanguage());
                        }

                        // The model's delay replaces the default, kept in ticks here and in
                        // seconds in the result, and the clock restarts at the current game time.
                        nextDecisionDelay = response.getNextDecisionDelayTicks();
                        lastDecisionTime = entity.level().getGameTime();

                        LOGGER.info("AI decision: {} actions, next in {} seconds",
                                   response.getActions().size(),
                                   response.getNextDecisionDelaySeconds());

                        return new DecisionResult(
                            response.getActions(),
                            response.getNextDecisionDelaySeconds(),
                            response.getThoughts()
                        );

                    } catch (JsonSyntaxException e) {
                        LOGGER.error("Invalid JSON from LLM", e);
                        return createFallbackDecision("Invalid JSON from LLM");
                    } catch (Exception e) {
                        LOGGER.error("Error processing LLM response", e);
                        return createFallbackDecision("Error processing response");
                    }
                } finally {
                    decisionInProgress = false;
                    LOGGER.debug("Decision completed, lock released");
                }
            })
            .exceptionally(throwable -> {
                LOGGER.error("Exception during AI decision", throwable);
                decisionInProgress = false;
                LOGGER.debug("Decision failed with exception, lock released");
                return createFallbackDecision("Exception: " + throwable.getMessage());
            });
    }

    public boolean shouldMakeDecision() {
        long currentTime = entity.level().getGameTime();
        // Example: with the last decision at tick 1000 and a delay of 40, this is true from tick
        // 1040 onward.
        return (currentTime - lastDecisionTime) >= nextDecisionDelay;
    }

    public long getNextDecisionDelay() {
        return nextDecisionDelay;
    }

    public long getTimeUntilNextDecision() {
        long currentTime = entity.level().getGameTime();
        long elapsed = currentTime - lastDecisionTime;
        // Clamped so that an overdue decision reports 0 rather than a negative count.
        return Math.max(0, nextDecisionDelay - elapsed);
    }

    private DecisionResult createFallbackDecision(String reason) {
        LOGGER.warn("Creating fallback decision: {}", reason);
        ArrayList<ActionRequest> emptyActions = new ArrayList<>();

        // A failing provider is retried at the configured pace: with a 2 s default the delay
        // becomes 40 ticks and delaySec is 2.0.
        nextDecisionDelay = getDefaultDelayTicks();
        lastDecisionTime = entity.level().getGameTime();
        double delaySec = nextDecisionDelay / 20.0;

        return new DecisionResult(emptyActions, delaySec, "Fallback: " + reason);
    }

    public void requestImmediateDecision() {
        // With the time set to 0, elapsed becomes the whole game time, which meets the delay
        // unless the world is younger than nextDecisionDelay ticks.
        lastDecisionTime = 0;
        LOGGER.debug("Immediate decision requested");
    }

    public void reset() {
        lastDecisionTime = 0;
        // Re-reads the configured speed, so a changed setting takes effect after a reset.
        nextDecisionDelay = getDefaultDelayTicks();
        LOGGER.info("AI decision manager reset");
    }
}
