package com.landemex.config;

/**
 * Response speed presets for AI decision-making.
 * Controls how quickly the AI responds to player events.
 */
public enum ResponseSpeed {
    /**
     * Slower responses to save API costs.
     * Min: 1.0s, Max: 10.0s, Default: 3.0s
     */
    SLOW("Slow (Saves API costs)", 1.0, 10.0, 3.0),

    /**
     * Balanced responsiveness.
     * Min: 0.5s, Max: 5.0s, Default: 1.5s
     */
    MEDIUM("Medium (Balanced)", 0.5, 5.0, 1.5),

    /**
     * Most responsive AI behavior.
     * Min: 0.2s, Max: 2.0s, Default: 0.5s
     */
    FAST("Fast (Most responsive)", 0.2, 2.0, 0.5);

    private final String displayName;
    private final double minDelay;
    private final double maxDelay;
    private final double defaultDelay;

    /**
     * Each preset keeps min <= default <= max, all in seconds. The response_speed comments in
     * ClientConfig repeat these numbers, so change both together.
     */
    ResponseSpeed(String displayName, double min, double max, double def) {
        this.displayName = displayName;
        this.minDelay = min;
        this.maxDelay = max;
        this.defaultDelay = def;
    }

    public double getMinDelay() {
        return minDelay;
    }

    public double getMaxDelay() {
        return maxDelay;
    }

    public double getDefaultDelay() {
        return defaultDelay;
    }

    /**
     * Shows the display name. The config file stores the constant name.
     */
    @Override
    public String toString() {
        return displayName;
    }
}
