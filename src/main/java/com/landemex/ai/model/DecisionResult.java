package com.landemex.ai.model;

import java.util.List;

/**
 * Represents the result of an AI decision.
 */
public class DecisionResult {
    
    /**
     * List of actions the AI decided to execute.
     */
    private final List<ActionRequest> actions;
    
    /**
     * How long the AI thinks it should wait before the next decision (in seconds).
     */
    private final double nextDelaySeconds;
    
    /**
     * The AI's thoughts/reasoning.
     */
    private final String thoughts;
    
    public DecisionResult(List<ActionRequest> actions, double nextDelaySeconds, String thoughts) {
        // The list is stored without copying, and toString calls size on it, so pass an empty list
        // rather than null.
        this.actions = actions;
        this.nextDelaySeconds = nextDelaySeconds;
        this.thoughts = thoughts;
    }
    
    public List<ActionRequest> getActions() {
        return actions;
    }
    
    public double getNextDelaySeconds() {
        return nextDelaySeconds;
    }
    
    public long getNextDelayTicks() {
        // 20 ticks per second, and the cast truncates: 1.37 s gives 27 ticks and anything under
        // 0.05 s gives 0. No clamping happens here.
        return (long) (nextDelaySeconds * 20);
    }
    
    public String getThoughts() {
        return thoughts;
    }
    
    @Override
    public String toString() {
        return "DecisionResult{" +
                "actions=" + actions.size() +
                ", nextDelaySeconds=" + nextDelaySeconds +
                ", thoughts='" + thoughts + '\'' +
                '}';
    }
}
