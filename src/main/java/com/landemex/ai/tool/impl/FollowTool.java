/*
 * Turns on an ongoing follow mode without moving anything itself. It stores a follow distance and
 * speed on the entity and then sets its following flag. Both parameters are optional, defaulting
 * to 3.0 blocks and speed 1.0. The call fails only when the entity has no owner, and the result is
 * completed immediately.
 */
package com.landemex.ai.tool.impl;

import com.google.gson.JsonObject;
import com.landemex.ai.tool.Tool;
import com.landemex.ai.tool.ToolResult;
import com.landemex.entity.GirlfriendEntity;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tool that allows the girlfriend to follow the owner
 */
public class FollowTool implements Tool {
    private static final Logger LOGGER = LoggerFactory.getLogger(FollowTool.class);
    
    @Override
    public String getName() {
        return "follow";
    }
    
    @Override
    public String getDescription() {
        return "Continuously follow the player owner, maintaining a specified distance. " +
               "This is an ongoing action - the entity will keep following until a new action is given.";
    }
    
    @Override
    public JsonObject getParameterSchema() {
        JsonObject schema = new JsonObject();
        schema.addProperty("type", "object");
        
        JsonObject properties = new JsonObject();
        
        JsonObject distance = new JsonObject();
        distance.addProperty("type", "number");
        distance.addProperty("description", 
            "Desired distance from player in blocks. 2.0 = close (combat/danger), 3.0 = normal (default), 5.0 = give space (building).");
        // A schema default is only a hint to the model. execute applies the same 3.0 itself when
        // distance is missing.
        distance.addProperty("default", 3.0);
        properties.add("distance", distance);
        
        JsonObject speed = new JsonObject();
        speed.addProperty("type", "number");
        speed.addProperty("description", 
            "Movement speed multiplier. 0.8 = leisurely follow, 1.0 = normal (default), 1.2 = hurry to catch up.");
        speed.addProperty("default", 1.0);
        properties.add("speed", speed);
        
        schema.add("properties", properties);
        
        return schema;
    }
    
    @Override
    public CompletableFuture<ToolResult> execute(GirlfriendEntity entity, JsonObject parameters) {
        Player owner = entity.getOwner();
        
        if (owner == null) {
            return CompletableFuture.completedFuture(
                ToolResult.failure("No owner to follow"));
        }
        
        // Neither value is range-checked. A zero or negative distance or speed is stored exactly
        // as given.
        double distance = parameters.has("distance") ? 
            parameters.get("distance").getAsDouble() : 3.0;
        
        double speed = parameters.has("speed") ? 
            parameters.get("speed").getAsDouble() : 1.0;
        
        // Set follow parameters on the entity
        entity.setFollowDistance(distance);
        // Distance and speed are written before the flag, so both settings are already in place
        // when following switches on.
        entity.setFollowSpeed(speed);
        entity.setFollowing(true);
        
        // Logged at debug level, unlike the other tools, which log successful actions at info.
        LOGGER.debug("{} following {} at distance {} with speed {}", 
            entity.getName().getString(), owner.getName().getString(), distance, speed);
        
        // Following completes immediately (but stays active until interrupted)
        return CompletableFuture.completedFuture(
            ToolResult.success("Following " + owner.getName().getString()));
    }
    
    @Override
    public int getTimeoutSeconds() {
        return 1; // Following is instant to start
    }
    
    @Override
    public int getPriority() {
        // 40 ranks this tool below the interface default of 50 used by tools that do not override
        // it.
        return 40;
    }
    
    @Override
    public boolean isInterruptible() {
        // Explicitly true, the same value as the interface default.
        return true;
    }
}
