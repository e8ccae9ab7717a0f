package com.landemex.ai.tool;

/**
 * Outcome of a tool execution: whether it succeeded and a message describing what happened.
 */
public class ToolResult {
    private final boolean success;
    private final String message;

    private ToolResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    /**
     * Creates a successful result.
     *
     * @param message What the tool did
     * @return Successful ToolResult
     */
    public static ToolResult success(String message) {
        return new ToolResult(true, message);
    }

    /**
     * Creates a failed result.
     *
     * @param message Why the tool failed
     * @return Failed ToolResult
     */
    public static ToolResult failure(String message) {
        return new ToolResult(false, message);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return (success ? "SUCCESS: " : "FAILED: ") + message;
    }
}
