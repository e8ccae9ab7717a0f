/*
 * Turns a move request into a started pathfinding order for the entity. execute reads target_type
 * and resolves one target block from one of three sources: absolute coordinates, offsets from the
 * entity's own block, or the owner's block. For the first two modes it then applies the entity's
 * range check. It asks the entity's PathNavigation for a path and starts it. Every outcome comes
 * back as an already completed future, so the call never waits for the walk; arrival is left
 * entirely to the navigation system. getParameterSchema advertises the same parameter names that
 * execute reads.
 */
package com.landemex.ai.tool.impl;

import com.google.gson.JsonObject;
import com.landemex.ai.tool.Tool;
import com.landemex.ai.tool.ToolResult;
import com.landemex.entity.GirlfriendEntity;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.pathfinder.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tool for moving entity to specific positions or to the player.
 * Supports absolute coordinates, relative offsets, or the owner's position.
 */
public class MoveTool implements Tool {

    private static final Logger LOGGER = LoggerFactory.getLogger(MoveTool.class);

    @Override
    public String getName() {
        return "move";
    }

    @Override
    public String getDescription() {
        return "Move to a specific location. Can move to absolute coordinates, " +
               "relative offsets from current position, or directly to the player.";
    }

    @Override
    public JsonObject getParameterSchema() {
        JsonObject schema = new JsonObject();
        schema.addProperty("type", "object");

        JsonObject properties = new JsonObject();

        // The schema marks no property as required, so a request without target_type passes the
        // schema; execute itself rejects it with a failure result.
        JsonObject targetType = new JsonObject();
        targetType.addProperty("type", "string");
        targetType.addProperty("description",
            "Type of movement target. 'absolute' for exact coordinates, " +
            "'relative' for offset from current position, 'player' to move directly to player's location");
        properties.add("target_type", targetType);

        JsonObject x = new JsonObject();
        x.addProperty("type", "number");
        x.addProperty("description", "X coordinate (absolute mode) or X offset (relative mode). Not used in 'player' mode.");
        properties.add("x", x);

        JsonObject y = new JsonObject();
        y.addProperty("type", "number");
        y.addProperty("description", "Y coordinate (absolute mode) or Y offset (relative mode). Not used in 'player' mode.");
        properties.add("y", y);

        JsonObject z = new JsonObject();
        z.addProperty("type", "number");
        z.addProperty("description", "Z coordinate (absolute mode) or Z offset (relative mode). Not used in 'player' mode.");
        properties.add("z", z);

        JsonObject speed = new JsonObject();
        speed.addProperty("type", "number");
        speed.addProperty("description",
            "Movement speed multiplier. 0.5 = slow walk, 1.0 = normal (default), 1.5 = sprint.");
        // This advertised default matches the 1.0 fallback that execute uses when speed is absent,
        // so changing one without the other makes them disagree.
        speed.addProperty("default", 1.0);
        properties.add("speed", speed);

        schema.add("properties", properties);
        return schema;
    }

    @Override
    public CompletableFuture<ToolResult> execute(GirlfriendEntity entity, JsonObject parameters) {
        if (!parameters.has("target_type")) {
            return CompletableFuture.completedFuture(
                ToolResult.failure("Missing required parameter: target_type")
            );
        }

        // These Gson reads convert the JSON values directly, so a value that cannot be converted
        // throws an exception instead of producing a failure result.
        String targetType = parameters.get("target_type").getAsString();
        double speed = parameters.has("speed") ? parameters.get("speed").getAsDouble() : 1.0;

        BlockPos targetPos;

        switch (targetType) {
            case "absolute":
                if (!parameters.has("x") || !parameters.has("y") || !parameters.has("z")) {
                    return CompletableFuture.completedFuture(
                        ToolResult.failure("Missing coordinates for absolute movement")
                    );
                }
                // getAsInt cuts fractional values toward zero, so x = 10.7 targets block column 10
                // and x = -3.7 targets column -3.
                int x = parameters.get("x").getAsInt();
                int y = parameters.get("y").getAsInt();
                int z = parameters.get("z").getAsInt();
                targetPos = new BlockPos(x, y, z);
                break;

            case "relative":
                if (!parameters.has("x") || !parameters.has("y") || !parameters.has("z")) {
                    return CompletableFuture.completedFuture(
                        ToolResult.failure("Missing offsets for relative movement")
                    );
                }
                int offsetX = parameters.get("x").getAsInt();
                int offsetY = parameters.get("y").getAsInt();
                int offsetZ = parameters.get("z").getAsInt();
                // Offsets are applied to the block the entity stands in at call time, e.g.
                // standing at (100, 64, -20) with offsets (5, 0, -3) gives a target of (105, 64,
                // -23).
                BlockPos current = entity.blockPosition();
                targetPos = current.offset(offsetX, offsetY, offsetZ);
                break;

            case "player":
                if (entity.getOwner() == null) {
                    return CompletableFuture.completedFuture(
                        ToolResult.failure("No owner to move to")
                    );
                }
                // The owner's block is taken once here; the path goes to that fixed block and does
                // not follow the owner if they move afterwards.
                targetPos = entity.getOwner().blockPosition();
                break;

            // The switch compares exact text, so any other string, including a different
            // capitalisation such as "Player", ends here.
            default:
                return CompletableFuture.completedFuture(
                    ToolResult.failure("Invalid target_type: " + targetType)
                );
        }

        // Validate target position is within allowed range (skip for player-only movement)
        if (!"player".equals(targetType) && !entity.isWithinAllowedRange(targetPos)) {
            // Only player mode skips the range check; maxDistance is read just for the message and
            // is printed with no decimals, so 32.0 appears as "32".
            double maxDistance = entity.getMaxDistanceFromOwner();
            return CompletableFuture.completedFuture(
                ToolResult.failure(String.format(
                    "Target position is outside allowed range! " +
                    "You must stay within %.0f blocks of your owner. " +
                    "Try moving to a closer location or move towards the player first.",
                    maxDistance))
            );
        }

        // Create pathfinding
        PathNavigation navigation = entity.getNavigation();
        // Accuracy 0 asks for a path that ends on the target block itself; a null result means no
        // route was found and no movement is started.
        Path path = navigation.createPath(targetPos, 0);

        if (path == null) {
            LOGGER.warn("{} cannot find path to {}", entity.getName().getString(), targetPos);
            return CompletableFuture.completedFuture(
                ToolResult.failure("Cannot find path to target position")
            );
        }

        // Start movement asynchronously
        // Navigation will complete on its own
        entity.getNavigation().setSpeedModifier(speed);
        // moveTo receives the same speed multiplier; a false return means navigation did not take
        // the path, so the tool reports failure instead of a start.
        boolean success = navigation.moveTo(path, speed);

        if (!success) {
            return CompletableFuture.completedFuture(
                ToolResult.failure("Failed to start movement")
            );
        }

        LOGGER.debug("{} started moving to {} with speed {}",
            entity.getName().getString(), targetPos, speed);

        // Determine human-readable target description
        String targetDescription;
        // Only absolute mode puts coordinates in the result text; relative and player modes use
        // fixed words.
        if ("player".equals(targetType)) {
            targetDescription = "player";
        } else if ("relative".equals(targetType)) {
            targetDescription = "relative position";
        } else {
            targetDescription = String.format("(%d, %d, %d)",
                targetPos.getX(), targetPos.getY(), targetPos.getZ());
        }

        // Return success immediately - let the navigation system handle the actual movement
        return CompletableFuture.completedFuture(
            ToolResult.success("Started moving to " + targetDescription)
        );
    }

    @Override
    public int getTimeoutSeconds() {
        return 30; // Allow 30s for movement to complete
    }

    @Override
    public boolean isInterruptible() {
        return true;
    }
}
