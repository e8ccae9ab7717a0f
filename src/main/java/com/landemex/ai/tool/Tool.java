package com.landemex.ai.tool;

import com.google.gson.JsonObject;
import com.landemex.entity.GirlfriendEntity;

import java.util.concurrent.CompletableFuture;

/**
 * Interface for AI tools that the girlfriend entity can use
 */
public interface Tool {
    /**
     * Get the tool name (used in function calling)
     */
    String getName();
    
    /**
     * Get a description of what this tool does
     */
    String getDescription();
    
    /**
     * Get the parameter schema as a JSON schema object
     * This follows OpenAI function calling format
     */
    JsonObject getParameterSchema();
    
    /**
     * Execute the tool with the given parameters
     * Returns a CompletableFuture so it can be executed asynchronously
     * 
     * @param entity The girlfriend entity executing the tool
     * @param parameters The parameters passed by the LLM
     * @return A future that completes with the tool's result
     */
    CompletableFuture<ToolResult> execute(GirlfriendEntity entity, JsonObject parameters);
    
    /**
     * Get the priority of this tool (higher = more important)
     * Default is 50
     */
    default int getPriority() {
        // Tools that don't override this rank at 50. FollowTool returns 40, which places it below
        // the rest.
        return 50;
    }
    
    /**
     * Check if this tool can be interrupted by player commands
     */
    default boolean isInterruptible() {
        // Every shown tool either keeps this default or restates true.
        return true;
    }
    
    /**
     * Get the timeout for this tool in seconds
     */
    default int getTimeoutSeconds() {
        // Tools that finish quickly override this: BuildTool uses 10 and FollowTool 1.
        return 30;
    }
}
