/*
 * Turns an LLM request into a list of block positions for one of seven shapes and stores it as the
 * entity's building project, without placing any block. execute checks structure_type and
 * start_pos, then rejects a start corner outside the range the entity reports. Next it dispatches
 * on the lowercased type to a StructureGenerator method fed by that type's dimension parameters.
 * The list must hold 1 to 1000 positions before it goes to the entity's StructureMemory through
 * startBuilding. The success message then names the memory's next block so placement with the
 * interact tool can begin there.
 */
package com.landemex.ai.tool.impl;

import com.google.gson.JsonObject;
import com.landemex.ai.StructureMemory;
import com.landemex.ai.tool.Tool;
import com.landemex.ai.tool.ToolResult;
import com.landemex.ai.util.StructureGenerator;
import com.landemex.entity.GirlfriendEntity;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tool that allows the girlfriend entity to plan out structures and track building
 */
public class BuildTool implements Tool {
    private static final Logger LOGGER = LoggerFactory.getLogger(BuildTool.class);
    
    @Override
    public String getName() {
        return "build";
    }
    
    @Override
    public String getDescription() {
        // This text goes to the model as the tool description. The seven shape names here must
        // stay in step with the switch cases in execute and the list in its default-case message.
        return "Create a building plan for a structure. Supported structures: wall, floor, cube (hollow or filled), " +
               "house, tower, pyramid, bridge. This creates the plan - you must then use the 'interact' tool " +
               "with action='place' to actually place each block. The structure will be tracked in your memory " +
               "so you know what you're building.";
    }
    
    @Override
    public JsonObject getParameterSchema() {
        JsonObject schema = new JsonObject();
        schema.addProperty("type", "object");
        
        JsonObject properties = new JsonObject();
        
        // Structure type
        JsonObject structureType = new JsonObject();
        structureType.addProperty("type", "string");
        structureType.addProperty("description", 
            "Type of structure to build. Options: 'wall', 'floor', 'cube', 'house', 'tower', 'pyramid', 'bridge'. " +
            "'cube' can be 'hollow' (just walls) or 'filled' (solid) based on the 'hollow' parameter.");
        properties.add("structure_type", structureType);
        
        // Start position
        JsonObject startPos = new JsonObject();
        // start_pos is declared only as type object with no nested schema. Its x, y and z keys are
        // explained in prose and checked by hand in execute.
        startPos.addProperty("type", "object");
        startPos.addProperty("description", 
            "Starting position (corner) of the structure as {x, y, z}. " +
            "For player-relative building, calculate this from your current position.");
        properties.add("start_pos", startPos);
        
        // Width (for floor, cube, house, tower)
        JsonObject width = new JsonObject();
        width.addProperty("type", "integer");
        width.addProperty("description", 
            "Width along X axis. Required for: floor, cube, house, tower. " +
            "For house/tower: determines one horizontal dimension.");
        properties.add("width", width);
        
        // Length (for floor, cube, house, tower, wall, bridge)
        JsonObject length = new JsonObject();
        length.addProperty("type", "integer");
        length.addProperty("description", 
            "Length along Z axis. Required for: floor, cube, house, tower, wall (when along Z), bridge. " +
            "For house/tower: determines other horizontal dimension.");
        properties.add("length", length);
        
        // Height (for cube, house, tower, wall)
        JsonObject height = new JsonObject();
        height.addProperty("type", "integer");
        height.addProperty("description", 
            "Height along Y axis. Required for: wall, cube, house, tower. " +
            "For house: height of walls (not including floor/roof).");
        properties.add("height", height);
        
        // Hollow (for cube)
        JsonObject hollow = new JsonObject();
        hollow.addProperty("type", "boolean");
        hollow.addProperty("description", 
            "For 'cube' structure: true = hollow (only walls), false = filled (solid). " +
            "Default: true");
        // A schema default is only a hint to the model. execute applies the same true default
        // itself when hollow is absent.
        hollow.addProperty("default", true);
        properties.add("hollow", hollow);
        
        // Along X axis (for bridge, wall)
        JsonObject alongX = new JsonObject();
        alongX.addProperty("type", "boolean");
        alongX.addProperty("description", 
            "For 'bridge' and 'wall': true = extends along X axis, false = extends along Z axis. " +
            "Default: true");
        // As with hollow, execute falls back to true on its own when along_x is missing, in both
        // the wall and bridge cases.
        alongX.addProperty("default", true);
        properties.add("along_x", alongX);
        
        // Base size (for pyramid)
        JsonObject baseSize = new JsonObject();
        baseSize.addProperty("type", "integer");
        baseSize.addProperty("description", 
            "For 'pyramid': size of the base (square). Required for pyramid structures.");
        properties.add("base_size", baseSize);
        
        schema.add("properties", properties);
        // No required fields at top level - will validate based on structure_type
        
        return schema;
    }
    
    @Override
    public CompletableFuture<ToolResult> execute(GirlfriendEntity entity, JsonObject parameters) {
        // Validate required parameters
        if (!parameters.has("structure_type")) {
            return CompletableFuture.completedFuture(
                ToolResult.failure("Missing required parameter: structure_type"));
        }
        
        if (!parameters.has("start_pos")) {
            return CompletableFuture.completedFuture(
                ToolResult.failure("Missing required parameter: start_pos"));
        }
        
        // toLowerCase lets "Wall" or "WALL" reach the lowercase cases. It uses the default locale.
        String structureType = parameters.get("structure_type").getAsString().toLowerCase();
        // getAsJsonObject throws ClassCastException when start_pos is not an object, for example a
        // string. This happens before the try block, so it does not become a failure result.
        JsonObject startPosObj = parameters.getAsJsonObject("start_pos");
        
        if (!startPosObj.has("x") || !startPosObj.has("y") || !startPosObj.has("z")) {
            return CompletableFuture.completedFuture(
                ToolResult.failure("start_pos must have x, y, z coordinates"));
        }
        
        // getAsInt truncates a fractional JSON number, so x = 10.7 becomes 10. It throws for text
        // that is not an integer.
        BlockPos startPos = new BlockPos(
            startPosObj.get("x").getAsInt(),
            startPosObj.get("y").getAsInt(),
            startPosObj.get("z").getAsInt()
        );
        
        // Check if start position is within allowed range
        if (!entity.isWithinAllowedRange(startPos)) {
            // Only the start corner is checked against the owner range; the generated blocks can
            // extend past it. %.0f prints the limit with no decimals.
            double maxDistance = entity.getMaxDistanceFromOwner();
            return CompletableFuture.completedFuture(
                ToolResult.failure(String.format("Start position is outside allowed range! " +
                    "You must build within %.0f blocks of your owner.", maxDistance)));
        }
        
        // Generate structure outline
        List<BlockPos> blocks;
        // Each case that breaks out of the switch assigns both blocks and projectName. The default
        // case and every missing-parameter branch return instead, which keeps both definitely
        // assigned after the try.
        String projectName;
        
        // The try covers only parameter reads and generation inside the switch. An exception from
        // getAsInt or a generator becomes a failure result carrying its message.
        try {
            switch (structureType) {
                case "wall":
                    if (!parameters.has("length") || !parameters.has("height")) {
                        return CompletableFuture.completedFuture(
                            ToolResult.failure("wall requires 'length' and 'height' parameters"));
                    }
                    // length and height, and later width and alongX, are declared in one case and
                    // reused by later ones. A switch body is a single scope, and each case assigns
                    // them before use.
                    int length = parameters.get("length").getAsInt();
                    int height = parameters.get("height").getAsInt();
                    // along_x defaults to true. false selects the Z-axis wall generator.
                    boolean alongX = parameters.has("along_x") ? parameters.get("along_x").getAsBoolean() : true;
                    blocks = alongX ? StructureGenerator.generateWall(startPos, length, height) 
                                    : StructureGenerator.generateWallZ(startPos, length, height);
                    projectName = String.format("wall %dx%d", length, height);
                    break;
                    
                case "floor":
                    if (!parameters.has("width") || !parameters.has("length")) {
                        return CompletableFuture.completedFuture(
                            ToolResult.failure("floor requires 'width' and 'length' parameters"));
                    }
                    int width = parameters.get("width").getAsInt();
                    length = parameters.get("length").getAsInt();
                    blocks = StructureGenerator.generateFloor(startPos, width, length);
                    projectName = String.format("floor %dx%d", width, length);
                    break;
                    
                case "cube":
                    if (!parameters.has("width") || !parameters.has("length") || !parameters.has("height")) {
                        return CompletableFuture.completedFuture(
                            ToolResult.failure("cube requires 'width', 'length', and 'height' parameters"));
                    }
                    width = parameters.get("width").getAsInt();
                    length = parameters.get("length").getAsInt();
                    height = parameters.get("height").getAsInt();
                    // The project name records the variant. For example, width 5, length 4, height
                    // 3 with hollow absent gives "hollow cube 5x4x3".
                    boolean hollow = parameters.has("hollow") ? parameters.get("hollow").getAsBoolean() : true;
                    blocks = hollow ? StructureGenerator.generateHollowCube(startPos, width, length, height)
                                    : StructureGenerator.generateFilledCube(startPos, width, length, height);
                    projectName = String.format("%s cube %dx%dx%d", hollow ? "hollow" : "filled", width, length, height);
                    break;
                    
                case "house":
                    if (!parameters.has("width") || !parameters.has("length") || !parameters.has("height")) {
                        return CompletableFuture.completedFuture(
                            ToolResult.failure("house requires 'width', 'length', and 'height' parameters"));
                    }
                    width = parameters.get("width").getAsInt();
                    length = parameters.get("length").getAsInt();
                    height = parameters.get("height").getAsInt();
                    blocks = StructureGenerator.generateHouse(startPos, width, length, height);
                    // For example, width 7, length 5, height 4 yields the project name "house 7x5
                    // (height 4)".
                    projectName = String.format("house %dx%d (height %d)", width, length, height);
                    break;
                    
                case "tower":
                    if (!parameters.has("width") || !parameters.has("length") || !parameters.has("height")) {
                        return CompletableFuture.completedFuture(
                            ToolResult.failure("tower requires 'width', 'length', and 'height' parameters"));
                    }
                    width = parameters.get("width").getAsInt();
                    length = parameters.get("length").getAsInt();
                    height = parameters.get("height").getAsInt();
                    blocks = StructureGenerator.generateTower(startPos, width, length, height);
                    projectName = String.format("tower %dx%d (height %d)", width, length, height);
                    break;
                    
                case "pyramid":
                    // Pyramids read only base_size; any width, length or height sent with them is
                    // ignored.
                    if (!parameters.has("base_size")) {
                        return CompletableFuture.completedFuture(
                            ToolResult.failure("pyramid requires 'base_size' parameter"));
                    }
                    int baseSize = parameters.get("base_size").getAsInt();
                    blocks = StructureGenerator.generatePyramid(startPos, baseSize);
                    projectName = String.format("pyramid (base %d)", baseSize);
                    break;
                    
                case "bridge":
                    if (!parameters.has("length")) {
                        return CompletableFuture.completedFuture(
                            ToolResult.failure("bridge requires 'length' parameter"));
                    }
                    length = parameters.get("length").getAsInt();
                    // The bridge name omits the axis, so equal-length bridges along X and along Z
                    // get the same project name.
                    alongX = parameters.has("along_x") ? parameters.get("along_x").getAsBoolean() : true;
                    blocks = StructureGenerator.generateBridge(startPos, length, alongX);
                    projectName = String.format("bridge (length %d)", length);
                    break;
                    
                default:
                    // Any other value lands here, including an empty string, and returns before
                    // blocks is read.
                    return CompletableFuture.completedFuture(
                        ToolResult.failure("Unknown structure type: " + structureType + 
                            ". Valid types: wall, floor, cube, house, tower, pyramid, bridge"));
            }
        } catch (Exception e) {
            // The full stack trace goes to the log, while the model only sees the exception
            // message.
            LOGGER.error("Error generating structure", e);
            return CompletableFuture.completedFuture(
                ToolResult.failure("Error generating structure: " + e.getMessage()));
        }
        
        // This keeps an empty plan out of memory, for example when the generator returns no
        // positions for the given dimensions.
        if (blocks.isEmpty()) {
            return CompletableFuture.completedFuture(
                ToolResult.failure("Generated structure has no blocks"));
        }
        
        // Check size limits
        if (blocks.size() > 1000) {
            // The check is strictly greater-than, so exactly 1000 positions is accepted and 1001
            // is rejected. The size is only known after the whole list has been generated.
            return CompletableFuture.completedFuture(
                ToolResult.failure(String.format("Structure is too large (%d blocks). Maximum is 1000 blocks. Try smaller dimensions.", blocks.size())));
        }
        
        // Store in memory
        StructureMemory memory = entity.getStructureMemory();
        // This is the only state the tool changes. It passes the project name, the lowercased type
        // and the full position list; no block is placed here.
        memory.startBuilding(projectName, structureType, blocks);
        
        LOGGER.info("{} created building plan: {} ({} blocks)", 
            entity.getName().getString(), projectName, blocks.size());
        
        // getNextBlock is read right after startBuilding, so the message names the first position
        // the memory hands out for this new plan.
        return CompletableFuture.completedFuture(ToolResult.success(
            String.format("Created building plan for %s (%d blocks). " +
                "Now use 'interact' tool with action='place' to place each block. " +
                "Start with position %s", 
                projectName, blocks.size(), memory.getNextBlock())
        ));
    }
    
    @Override
    public boolean isInterruptible() {
        // Explicitly true, the same value as the interface default.
        return true;
    }
    
    @Override
    public int getTimeoutSeconds() {
        return 10; // This should be fast - just generating a plan
    }
}
