/*
 * Records a deliberate pause. execute only logs the optional reason at debug level and returns an
 * already completed success. It does not delay, move or change the entity.
 */
package com.landemex.ai.tool.impl;

import com.google.gson.JsonObject;
import com.landemex.ai.tool.Tool;
import com.landemex.ai.tool.ToolResult;
import com.landemex.entity.GirlfriendEntity;

import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tool for no-op / waiting action.
 * Useful when AI wants to observe or when there's nothing urgent to do.
 */
public class WaitTool implements Tool {

    private static final Logger LOGGER = LoggerFactory.getLogger(WaitTool.class);

    @Override
    public String getName() {
        return "wait";
    }

    @Override
    public String getDescription() {
        return "Do nothing and wait. Use this when there's nothing urgent to do, " +
               "you're observing, or you're unsure what action to take. " +
               "This is essentially a 'no-op' but signals intentional inaction.";
    }

    @Override
    public JsonObject getParameterSchema() {
        JsonObject schema = new JsonObject();
        schema.addProperty("type", "object");

        JsonObject properties = new JsonObject();

        JsonObject reason = new JsonObject();
        reason.addProperty("type", "string");
        // The reason is optional in the schema, and execute supplies its own text when it is
        // absent.
        reason.addProperty("description", "Optional: Reason for waiting (for debugging/logging)");
        properties.add("reason", reason);

        schema.add("properties", properties);
        return schema;
    }

    @Override
    public CompletableFuture<ToolResult> execute(GirlfriendEntity entity, JsonObject parameters) {
        // A JSON null reason is handled like a missing one, since calling getAsString on a
        // JsonNull would throw; in both cases the text "No reason specified" is used.
        String reason = parameters.has("reason") && !parameters.get("reason").isJsonNull() ?
            parameters.get("reason").getAsString() : "No reason specified";

        LOGGER.debug("{} is waiting: {}", entity.getName().getString(), reason);

        // The result echoes the reason, e.g. a reason of "watching the river" yields "Waiting:
        // watching the river".
        return CompletableFuture.completedFuture(
            ToolResult.success("Waiting: " + reason)
        );
    }

    @Override
    public int getTimeoutSeconds() {
        return 1; // Instant action
    }
}
