package com.landemex.ai.model;

import com.google.gson.annotations.SerializedName;
import com.landemex.config.ClientConfig;
import com.landemex.config.ResponseSpeed;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the response from the AI.
 */
public class LLMResponse {
    
    /**
     * The AI's internal reasoning/thoughts.
     */
    @SerializedName("thoughts")
    private String thoughts;
    
    /**
     * The language the AI detected from the player's message.
     */
    @SerializedName("detected_language")
    private String detectedLanguage;
    
    /**
     * List of actions the AI wants to execute.
     */
    @SerializedName("actions")
    private List<ActionRequest> actions = new ArrayList<>();
    
    /**
     * How long the AI thinks it should wait before the next decision (in seconds).
     */
    @SerializedName("next_decision_delay_seconds")
    private double nextDecisionDelaySeconds = 1.0;
    
    // Getters and setters
    
    public String getThoughts() {
        return thoughts;
    }
    
    public void setThoughts(String thoughts) {
        this.thoughts = thoughts;
    }
    
    public String getDetectedLanguage() {
        return detectedLanguage;
    }
    
    public void setDetectedLanguage(String detectedLanguage) {
        this.detectedLanguage = detectedLanguage;
    }
    
    public List<ActionRequest> getActions() {
        return actions;
    }
    
    public void setActions(List<ActionRequest> actions) {
        // Gson writes fields directly and skips setters, so this null guard applies only to calls
        // from code.
        this.actions = actions != null ? actions : new ArrayList<>();
    }
    
    /**
     * Clamped on every read with the setting current at that moment, so the stored value stays raw
     * and toString shows it unclamped. With limits 0.5 and 10, a suggested 30 reads as 10 and 0.1
     * as 0.5. If the minimum exceeded the maximum, the outer max would always return the minimum.
     */
    public double getNextDecisionDelaySeconds() {
        // Get the current response speed setting for its limits
        ResponseSpeed currentSpeed = ClientConfig.CONFIG.responseSpeed.get();
        
        // Clamp the AI's suggested delay to the minimum and maximum limits from config
        return Math.max(currentSpeed.getMinDelay(),
                        Math.min(currentSpeed.getMaxDelay(), nextDecisionDelaySeconds));
    }
    
    public void setNextDecisionDelaySeconds(double nextDecisionDelaySeconds) {
        this.nextDecisionDelaySeconds = nextDecisionDelaySeconds;
    }
    
    /**
     * Returns the delay in ticks (1 second = 20 ticks).
     * Respects the response speed configuration.
     */
    public long getNextDecisionDelayTicks() {
        // Truncates toward zero after clamping: 2.49 s gives 49 ticks.
        return (long) (getNextDecisionDelaySeconds() * 20);
    }
    
    @Override
    public String toString() {
        return "LLMResponse{" +
                "thoughts='" + thoughts + '\'' +
                ", actions=" + actions.size() +
                ", nextDecisionDelaySeconds=" + nextDecisionDelaySeconds +
                '}';
    }
}
