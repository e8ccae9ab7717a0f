package com.landemex.ai.tool.impl;

import com.google.gson.JsonObject;
import com.landemex.ai.tool.Tool;
import com.landemex.ai.tool.ToolResult;
import com.landemex.ai.util.OreMiningAlgorithm;
import com.landemex.ai.util.TreeDetector;
import com.landemex.entity.GirlfriendEntity;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tool for interacting with blocks in the world.
 * Supports mining (breaking) blocks, using/activating them and placing blocks.
 */
public class InteractTool implements Tool {
    private static final Logger LOGGER = LoggerFactory.getLogger(InteractTool.class);

    @Override
    public String getName() {
        return "interact";
    }

    @Override
    public String getDescription() {
        return "Interact with a block in the world. Can mine (break) blocks, use (right-click) blocks like doors/buttons/crafting tables, or place blocks from inventory.";
    }

    @Override
    public JsonObject getParameterSchema() {
        JsonObject schema = new JsonObject();
        schema.addProperty("type", "object");

        JsonObject properties = new JsonObject();

        // Action type
        JsonObject action = new JsonObject();
        action.addProperty("type", "string");
        action.addProperty("description", "'mine' breaks the block (yields drops), 'use' right-clicks it (opens doors, activates buttons, uses crafting tables), 'place' places a block from inventory");
        properties.add("action", action);

        // Target position
        JsonObject targetPos = new JsonObject();
        targetPos.addProperty("type", "object");
        targetPos.addProperty("description", "Position of the block to interact with (must be within reach)");

        JsonObject targetPosProps = new JsonObject();
        JsonObject x = new JsonObject();
        x.addProperty("type", "integer");
        targetPosProps.add("x", x);

        JsonObject y = new JsonObject();
        y.addProperty("type", "integer");
        targetPosProps.add("y", y);

        JsonObject z = new JsonObject();
        z.addProperty("type", "integer");
        targetPosProps.add("z", z);

        targetPos.add("properties", targetPosProps);
        properties.add("target_pos", targetPos);

        // Item slot for placing blocks
        JsonObject itemSlot = new JsonObject();
        itemSlot.addProperty("type", "integer");
        itemSlot.addProperty("description", "Inventory slot (0-8) to use for 'place' action. Required when action is 'place'.");
        itemSlot.addProperty("minimum", 0);
        itemSlot.addProperty("maximum", 8);
        properties.add("item_slot", itemSlot);

        schema.add("properties", properties);

        return schema;
    }

    @Override
    public CompletableFuture<ToolResult> execute(GirlfriendEntity entity, JsonObject parameters) {
        // Validate parameters
        if (!parameters.has("action") || !parameters.has("target_pos")) {
            return CompletableFuture.completedFuture(
                    ToolResult.failure("Missing required parameters: action, target_pos")
            );
        }

        String action = parameters.get("action").getAsString();
        JsonObject targetPosObj = parameters.getAsJsonObject("target_pos");

        if (!targetPosObj.has("x") || !targetPosObj.has("y") || !targetPosObj.has("z")) {
            return CompletableFuture.completedFuture(
                    ToolResult.failure("Invalid target_pos: missing x, y, or z")
            );
        }

        // A non-numeric coordinate makes Gson throw here, and that exception leaves execute rather
        // than becoming a failure result.
        int x = targetPosObj.get("x").getAsInt();
        int y = targetPosObj.get("y").getAsInt();
        int z = targetPosObj.get("z").getAsInt();
        BlockPos targetPos = new BlockPos(x, y, z);

        // Check distance
        Level level = entity.level();
        // closerThan requires the squared distance to be strictly below 25, measured from the
        // entity's block position, so a target exactly 5 blocks away along one axis is rejected.
        if (!entity.blockPosition().closerThan(targetPos, 5.0)) {
            return CompletableFuture.completedFuture(
                    ToolResult.failure("Block is too far away (must be within 5 blocks)")
            );
        }

        // Execute interaction based on action type
        CompletableFuture<ToolResult> future;
        // Action names match case-sensitively; any other string falls through to the failure
        // result.
        switch (action) {
            case "mine":
                future = mineBlock(entity, level, targetPos);
                break;

            case "use":
                future = useBlock(entity, level, targetPos);
                break;

            case "place":
                future = placeBlock(entity, level, targetPos, parameters);
                break;

            default:
                future = CompletableFuture.completedFuture(
                        ToolResult.failure("Invalid action: " + action)
                );
        }

        return future;
    }

    /**
     * Helper record for tool selection result.
     */
    private record ToolSelection(ItemStack tool, int slot) {}

    /**
     * Finds the best tool in the entity's inventory for mining a given block state.
     * Returns the selected ItemStack and its inventory slot index.
     * Returns ItemStack.EMPTY with slot -1 if no suitable tool found.
     */
    private ToolSelection findBestTool(GirlfriendEntity entity, BlockState state) {
        // Slot -1 together with EMPTY is the "no better tool" result.
        ItemStack bestTool = ItemStack.EMPTY;
        int bestSlot = -1;
        // Starting at bare-hand speed means a stack wins only when it is strictly faster than 1.0,
        // and ties keep the lowest slot. If nothing beats it, EMPTY with slot -1 comes back and
        // timing uses bare hands. The chosen stack only sets the wait time; nothing here moves it
        // into the hand.
        float bestSpeed = 1.0f; // Bare hands speed

        // Check all inventory slots
        for (int i = 0; i < entity.getInventorySize(); i++) {
            ItemStack stack = entity.getInventoryItem(i);

            if (!stack.isEmpty()) {
                // Check how effective this tool is for this block
                float speed = stack.getDestroySpeed(state);

                // If this tool is better, select it
                if (speed > bestSpeed) {
                    bestTool = stack;
                    bestSlot = i;
                    bestSpeed = speed;
                }
            }
        }

        return new ToolSelection(bestTool, bestSlot);
    }

    /**
     * Calculates mining ticks required based on block hardness and tool speed.
     * Uses ceiling division, with a minimum of one tick.
     *
     * @param state The block state being mined
     * @param tool The tool being used (EMPTY for bare hands)
     * @return Ticks required to mine the block, or -1 if unbreakable
     */
    private int calculateMiningTicks(BlockState state, ItemStack tool) {
        // Hardness is read with no level and the origin position, so only the state's base
        // hardness counts. For example, hardness 2.0 by hand gives ceil(2.0*20/1.0) = 40 ticks,
        // and with a tool of speed 4.0 it gives 10 ticks. Hardness 0 gives 0, which is raised to
        // the one-tick minimum.
        float blockHardness = state.getDestroySpeed(null, BlockPos.ZERO);

        // Handle unbreakable blocks (Bedrock, etc.)
        if (blockHardness < 0) {
            // A negative hardness marks the block as unbreakable; every caller checks for -1 and
            // skips the block or fails.
            return -1;
        }

        // Get tool speed (bare hands = 1.0)
        float toolSpeed = tool.isEmpty() ? 1.0f : tool.getDestroySpeed(state);

        // Calculate ticks needed to break this block
        // Base: 20 ticks/second. Hardness/speed = seconds to break.
        return Math.max(1, (int) Math.ceil((blockHardness * 20.0f) / toolSpeed));
    }

    /**
     * Mines (breaks) a block with tool auto-selection.
     * If breaking a log, will mine the entire tree automatically;
     * if breaking an ore, will mine the entire vein.
     */
    private CompletableFuture<ToolResult> mineBlock(GirlfriendEntity entity, Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);

        if (state.isAir()) {
            return CompletableFuture.completedFuture(ToolResult.failure("No block to mine at position"));
        }

        Block block = state.getBlock();

        // Check if this is a log block - if so, mine the entire tree
        if (TreeDetector.isLog(block)) {
            return mineTree(entity, level, pos);
        }

        // Check if this is an ore block - if so, mine the entire vein
        if (OreMiningAlgorithm.isOre(block)) {
            return mineOreVein(entity, level, pos);
        }

        // Otherwise, mine just the single block
        return mineSingleBlock(entity, level, pos, state);
    }

    /**
     * Mines an entire tree including all connected logs.
     */
    private CompletableFuture<ToolResult> mineTree(GirlfriendEntity entity, Level level, BlockPos startPos) {
        LOGGER.info("{} detected tree at {}, finding all logs", entity.getName().getString(), startPos);

        // Find all logs in the tree
        List<BlockPos> treeLogs = TreeDetector.findTreeLogs(level, startPos);

        // An empty log list falls back to single-block mining, with the state read again at the
        // start position.
        if (treeLogs.isEmpty()) {
            // Fall back to mining the single block
            return mineSingleBlock(entity, level, startPos, level.getBlockState(startPos));
        }

        LOGGER.info("{} will mine {} logs from bottom to top", entity.getName().getString(), treeLogs.size());

        // Get server for synchronization
        MinecraftServer server = level.getServer();

        // Mine each log one by one with async delays
        return CompletableFuture.supplyAsync(() -> {
            try {
                int totalMined = 0;
                float totalTime = 0.0f;

                for (BlockPos logPos : treeLogs) {
                    BlockState logState = level.getBlockState(logPos);

                    // The log list was built before any waiting, so each position is read again;
                    // earlier breaks or other changes may have removed or replaced the block.
                    if (logState.isAir() || !TreeDetector.isLog(logState.getBlock())) {
                        continue; // Block already broken or not a log
                    }

                    // Select best tool for this log
                    ToolSelection selection = findBestTool(entity, logState);
                    ItemStack tool = selection.tool();

                    // Calculate mining time
                    int miningTicks = calculateMiningTicks(logState, tool);

                    if (miningTicks < 0) {
                        LOGGER.warn("Log at {} is unbreakable, skipping", logPos);
                        continue;
                    }

                    // Look at the log
                    entity.getLookControl().setLookAt(
                            logPos.getX() + 0.5,
                            logPos.getY() + 0.5,
                            logPos.getZ() + 0.5,
                            10.0f,
                            entity.getMaxHeadXRot()
                    );

                    LOGGER.debug("{} mining log {} at {}", entity.getName().getString(), totalMined + 1, logPos);

                    // Swing arm periodically during mining
                    long miningDuration = miningTicks * 50L; // Convert to ms
                    long swingInterval = 500L; // Swing every 500ms
                    // Integer division splits the wait into whole 500 ms swings plus a remainder.
                    // 35 ticks is 1750 ms: three swings, then 250 ms more and a final swing. 30
                    // ticks is exactly three swings with no final one. Under 10 ticks there is no
                    // periodic swing, only the final one.
                    int numSwings = (int) (miningDuration / swingInterval);

                    for (int i = 0; i < numSwings; i++) {
                        if (server != null) {
                            server.execute(() -> entity.swing(InteractionHand.MAIN_HAND));
                        }
                        Thread.sleep(swingInterval);
                    }

                    // Sleep remaining time
                    long remainingTime = miningDuration - (numSwings * swingInterval);
                    if (remainingTime > 0) {
                        Thread.sleep(remainingTime);
                        // Final swing
                        if (server != null) {
                            server.execute(() -> entity.swing(InteractionHand.MAIN_HAND));
                        }
                    }

                    // Break the log on the server thread
                    boolean success = CompletableFuture.supplyAsync(() -> level.destroyBlock(logPos, true, entity), server).join();

                    // join has already waited for destroyBlock on the server executor, so the
                    // count below reflects an actual break.
                    if (success) {
                        totalMined++;
                        totalTime += miningTicks / 20.0f;
                        LOGGER.debug("Successfully mined log {} at {}", totalMined, logPos);

                        // Auto-collect items
                        Thread.sleep(50); // Short delay for item spawn
                        // AABB(logPos) covers one block; inflating by 2.0 on every side gives a
                        // 5x5x5 box centred on it.
                        AABB searchBox = new AABB(logPos).inflate(2.0);
                        CompletableFuture.runAsync(() -> {
                            List<ItemEntity> items =
                                    level.getEntitiesOfClass(ItemEntity.class, searchBox);

                            for (ItemEntity item : items) {
                                // Only items younger than 10 ticks are taken, so older drops lying
                                // in the box stay where they are.
                                if (item.getAge() < 10) {
                                    ItemStack stack = item.getItem();
                                    // The item entity is removed only when addToInventory accepts
                                    // the stack; otherwise it stays in the world.
                                    if (entity.addToInventory(stack)) {
                                        entity.take(item, stack.getCount());
                                        item.discard();
                                    }
                                }
                            }
                        }, server).join();
                    } else {
                        LOGGER.warn("Failed to mine log at {}", logPos);
                    }
                }

                // The tree result succeeds only if at least one log broke. totalTime sums the
                // computed mining times of counted logs, not the real elapsed time with its 50 ms
                // pauses.
                if (totalMined > 0) {
                    return ToolResult.success(String.format("Mined entire tree: %d logs (took %.1f seconds)",
                            totalMined, totalTime));
                } else {
                    return ToolResult.failure("Failed to mine any logs from tree");
                }

            } catch (InterruptedException e) {
                // Restoring the interrupt flag keeps the thread's interrupted status visible. Only
                // InterruptedException is caught here, so any other exception completes the
                // returned future exceptionally.
                Thread.currentThread().interrupt();
                return ToolResult.failure("Tree mining was interrupted");
            }
        });
    }

    /**
     * Mines an entire ore vein including all connected ore blocks.
     */
    private CompletableFuture<ToolResult> mineOreVein(GirlfriendEntity entity, Level level, BlockPos startPos) {
        BlockState startState = level.getBlockState(startPos);
        Block oreBlock = startState.getBlock();

        LOGGER.info("{} detected {} at {}, finding entire vein",
            entity.getName().getString(),
            OreMiningAlgorithm.getOreName(oreBlock),
            startPos
        );

        // Find all connected ore blocks
        List<BlockPos> veinBlocks = OreMiningAlgorithm.findOreVein(level, startPos);

        // An empty vein list falls back to single-block mining with the state already read above.
        if (veinBlocks.isEmpty()) {
            // No vein found, mine just this block
            return mineSingleBlock(entity, level, startPos, startState);
        }

        // Check if valuable ore for reporting
        int priority = OreMiningAlgorithm.getOrePriority(oreBlock);
        // Priority 8 or above only adds a suffix to the result text; mining order and count do not
        // depend on it.
        boolean isValuable = priority >= 8;

        LOGGER.info("{} will mine {} ore blocks from vein (priority: {})",
            entity.getName().getString(),
            veinBlocks.size(),
            priority
        );

        // Get server for synchronization
        MinecraftServer server = level.getServer();

        // Mine each ore block sequentially
        return CompletableFuture.supplyAsync(() -> {
            try {
                int totalMined = 0;
                float totalTime = 0.0f;

                for (BlockPos orePos : veinBlocks) {
                    BlockState oreState = level.getBlockState(orePos);

                    // The vein list was built before mining began, so each position is read again
                    // and skipped if it is no longer ore.
                    if (oreState.isAir() || !OreMiningAlgorithm.isOre(oreState.getBlock())) {
                        continue; // Already broken or not ore
                    }

                    // Select best tool
                    ToolSelection selection = findBestTool(entity, oreState);
                    ItemStack tool = selection.tool();

                    // Calculate mining time
                    int miningTicks = calculateMiningTicks(oreState, tool);

                    if (miningTicks < 0) {
                        LOGGER.warn("Ore at {} is unbreakable, skipping", orePos);
                        continue;
                    }

                    // Look at the block
                    entity.getLookControl().setLookAt(
                        orePos.getX() + 0.5,
                        orePos.getY() + 0.5,
                        orePos.getZ() + 0.5,
                        30.0f,
                        30.0f
                    );

                    // Swing arm to show mining
                    if (server != null) {
                        // The vein loop swings once per block and then sleeps the whole mining
                        // time, unlike the periodic swings of the tree and single-block paths.
                        server.execute(() -> entity.swing(InteractionHand.MAIN_HAND));
                    }

                    // Wait for mining time
                    Thread.sleep(miningTicks * 50L);

                    // Break the block on the server thread; nothing broken, nothing counted
                    if (!CompletableFuture.supplyAsync(() -> level.destroyBlock(orePos, true, entity), server).join()) {
                        // A failed break skips the counting, the item collection and the 50 ms
                        // pause between blocks.
                        continue;
                    }
                    totalMined++;
                    totalTime += miningTicks / 20.0f;

                    LOGGER.debug("Mined ore block {} of {} at {}",
                        totalMined,
                        veinBlocks.size(),
                        orePos
                    );

                    // Auto-collect dropped items
                    Thread.sleep(50);
                    AABB searchBox =
                        new AABB(orePos).inflate(2.0);
                    CompletableFuture.runAsync(() -> {
                        List<ItemEntity> items =
                            level.getEntitiesOfClass(
                                ItemEntity.class,
                                searchBox
                            );

                        for (ItemEntity item : items) {
                            if (item.getAge() < 10) {
                                ItemStack stack = item.getItem();
                                if (entity.addToInventory(stack)) {
                                    entity.take(item, stack.getCount());
                                    item.discard();
                                }
                            }
                        }
                    }, server).join();

                    // Delay between blocks
                    Thread.sleep(50);
                }

                // Unlike the tree path, the vein result reports success even when no block was
                // broken, with a count of 0.
                String oreName = OreMiningAlgorithm.getOreName(oreBlock);
                String result = String.format(
                    "Mined entire %s vein! Collected %d ore blocks (took %.1f seconds)",
                    oreName,
                    totalMined,
                    totalTime
                );

                if (isValuable) {
                    result += " \u2b50 VALUABLE ORE!";
                }

                LOGGER.info("{} completed ore vein mining: {}", entity.getName().getString(), result);
                return ToolResult.success(result);

            } catch (InterruptedException e) {
                LOGGER.error("Ore vein mining interrupted", e);
                Thread.currentThread().interrupt();
                return ToolResult.failure("Ore vein mining was interrupted");
            } catch (Exception e) {
                // Any other exception becomes a failure result here, whereas in the tree and
                // single-block paths it completes the future exceptionally.
                LOGGER.error("Error during ore vein mining", e);
                return ToolResult.failure("Error mining ore vein: " + e.getMessage());
            }
        });
    }

    /**
     * Mines a single block with tool auto-selection and timing.
     */
    private CompletableFuture<ToolResult> mineSingleBlock(GirlfriendEntity entity, Level level, BlockPos pos, BlockState state) {
        // Select best tool from inventory for this block
        ToolSelection selection = findBestTool(entity, state);
        ItemStack tool = selection.tool();

        // Calculate mining time based on block hardness and tool speed
        int miningTicks = calculateMiningTicks(state, tool);

        if (miningTicks < 0) {
            return CompletableFuture.completedFuture(
                ToolResult.failure("Block is unbreakable")
            );
        }

        // Log the mining start with tool info
        String toolName = tool.isEmpty() ? "bare hands" : tool.getHoverName().getString();
        LOGGER.debug("{} mining {} with {} (will take {} ticks / {} seconds)",
                entity.getName().getString(),
                state.getBlock().getName().getString(),
                toolName,
                miningTicks,
                miningTicks / 20.0);

        // Look at the block
        entity.getLookControl().setLookAt(
                pos.getX() + 0.5,
                pos.getY() + 0.5,
                pos.getZ() + 0.5,
                10.0f,
                entity.getMaxHeadXRot()
        );

        // Get server for thread-safe swing operations
        MinecraftServer server = level.getServer();

        // Break block asynchronously and wait for the calculated mining time
        return CompletableFuture.supplyAsync(() -> {
            try {
                // Mine with periodic swing animations
                long miningDuration = miningTicks * 50L; // Convert to milliseconds

                // Swing every 500ms during mining
                long swingInterval = 500L;
                // This is the same split as the tree loop: 7 ticks is 350 ms, so there is no
                // periodic swing and one final swing after the sleep.
                int numSwings = (int) (miningDuration / swingInterval);

                for (int i = 0; i < numSwings; i++) {
                    // Schedule swing on main server thread
                    if (server != null) {
                        server.execute(() -> entity.swing(InteractionHand.MAIN_HAND));
                    }
                    Thread.sleep(swingInterval);
                }

                // Sleep any remaining time after last swing
                long remainingTime = miningDuration - (numSwings * swingInterval);
                if (remainingTime > 0) {
                    Thread.sleep(remainingTime);
                    // Final swing when breaking completes
                    if (server != null) {
                        server.execute(() -> entity.swing(InteractionHand.MAIN_HAND));
                    }
                }

                // Break block with drops (true), on the server thread
                boolean success = CompletableFuture.supplyAsync(() -> level.destroyBlock(pos, true, entity), server).join();

                if (success) {
                    LOGGER.debug("{} successfully mined block at {}", entity.getName().getString(), pos);

                    // Auto-collect nearby item drops (simulate pickup range)
                    Thread.sleep(50); // Short delay for item entity spawn
                    AABB searchBox = new AABB(pos).inflate(2.0);
                    CompletableFuture.runAsync(() -> {
                        List<ItemEntity> items =
                            level.getEntitiesOfClass(ItemEntity.class, searchBox);

                        int pickedUp = 0;
                        for (ItemEntity item : items) {
                            // Only pick up freshly dropped items (younger than 10 ticks)
                            if (item.getAge() < 10) {
                                ItemStack stack = item.getItem();
                                if (entity.addToInventory(stack)) {
                                    entity.take(item, stack.getCount());
                                    item.discard();
                                    pickedUp++;
                                    LOGGER.debug("Auto-picked up: {} x{}", stack.getHoverName().getString(), stack.getCount());
                                }
                            }
                        }

                        if (pickedUp > 0) {
                            LOGGER.info("{} picked up {} items from mined block", entity.getName().getString(), pickedUp);
                        }
                    }, server).join();

                    // The reported time is the computed ticks divided by 20, not measured time.
                    return ToolResult.success(
                        "Mined " + state.getBlock().getName().getString() +
                        " with " + toolName + " (took " + String.format("%.1f", miningTicks / 20.0) + " seconds)"
                    );
                } else {
                    return ToolResult.failure("Failed to mine block");
                }
            } catch (InterruptedException e) {
                // Only InterruptedException is turned into a failure result; any other exception
                // completes the future exceptionally.
                Thread.currentThread().interrupt();
                return ToolResult.failure("Mining was interrupted");
            }
        });
    }

    /**
     * Uses a block: opens or closes doors (placeholder for other block types).
     */
    private CompletableFuture<ToolResult> useBlock(GirlfriendEntity entity, Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);

        if (state.isAir()) {
            return CompletableFuture.completedFuture(ToolResult.failure("No block to use at position"));
        }

        // Doors open when closed and close when open
        if (state.getBlock() instanceof DoorBlock) {
            boolean isOpen = state.getValue(BlockStateProperties.OPEN);
            // Flag 3 both notifies neighbours and sends the change to clients. Only the OPEN
            // property of this position's state is flipped.
            level.setBlock(pos, state.setValue(BlockStateProperties.OPEN, !isOpen), 3);
            level.levelEvent(null, isOpen ? 1012 : 1006, pos, 0); // Door close / open sound event
            return CompletableFuture.completedFuture(ToolResult.success(
                    (isOpen ? "Closed " : "Opened ") + state.getBlock().getName().getString()));
        }

        // Placeholder: Simulate using block (e.g., activating buttons)
        LOGGER.debug("{} used block at {} (placeholder)", entity.getName().getString(), pos);

        // Any block other than a door is reported as used, with no change to the world.
        return CompletableFuture.completedFuture(
                ToolResult.success("Used block: " + state.getBlock().getName().getString() + " (simplified)"));
    }

    /**
     * Places a block from inventory.
     */
    private CompletableFuture<ToolResult> placeBlock(GirlfriendEntity entity, Level level, BlockPos pos, JsonObject parameters) {
        // Validate item_slot parameter
        if (!parameters.has("item_slot")) {
            return CompletableFuture.completedFuture(
                    ToolResult.failure("Missing item_slot parameter for place action")
            );
        }

        // The bound checked below is the entity's inventory size, not the 0-8 range the schema
        // advertises, so higher slots pass when the inventory is larger.
        int slot = parameters.get("item_slot").getAsInt();

        // Validate slot range
        if (slot < 0 || slot >= entity.getInventorySize()) {
            return CompletableFuture.completedFuture(
                    ToolResult.failure("Invalid inventory slot: " + slot)
            );
        }

        // Get item from slot
        ItemStack stack = entity.getInventoryItem(slot);

        if (stack.isEmpty()) {
            return CompletableFuture.completedFuture(
                    ToolResult.failure("No item in slot " + slot)
            );
        }

        // Check if it's a BlockItem
        if (!(stack.getItem() instanceof BlockItem blockItem)) {
            return CompletableFuture.completedFuture(
                    ToolResult.failure("Item in slot " + slot + " is not a block: " + stack.getHoverName().getString())
            );
        }

        // Check if target position is replaceable
        BlockState currentState = level.getBlockState(pos);
        // Only replaceable states pass. This check runs before anything is placed or consumed.
        if (!currentState.canBeReplaced()) {
            return CompletableFuture.completedFuture(
                    ToolResult.failure("Cannot place block here - position is not replaceable (block: " +
                            currentState.getBlock().getName().getString() + ")")
            );
        }

        // Get the block to place
        Block blockToPlace = blockItem.getBlock();
        // The default state is placed, so orientation such as facing or axis is not derived from
        // where the entity stands.
        BlockState stateToPlace = blockToPlace.defaultBlockState();

        // Look at placement location (simulate interaction)
        entity.getLookControl().setLookAt(
                pos.getX() + 0.5,
                pos.getY() + 0.5,
                pos.getZ() + 0.5,
                30.0f,
                30.0f
        );

        // Swing arm (placing animation)
        entity.swing(InteractionHand.MAIN_HAND);

        // Place the block
        boolean placed = level.setBlock(pos, stateToPlace, 3);

        // A failed placement returns before the sound plays and before any item is used.
        if (!placed) {
            return CompletableFuture.completedFuture(
                    ToolResult.failure("Failed to place block (setBlock returned false)")
            );
        }

        // Play sound
        level.playSound(null, pos, stateToPlace.getSoundType().getPlaceSound(),
                SoundSource.BLOCKS, 1.0f, 1.0f);

        // Remove one item from inventory
        stack.shrink(1);
        // The item is consumed only after setBlock succeeded. A stack shrunk to zero is replaced
        // with EMPTY in its slot.
        if (stack.isEmpty()) {
            entity.setInventoryItem(slot, ItemStack.EMPTY);
        }

        // Advance the building plan when this block belongs to it
        if (entity.getStructureMemory().isPartOfProject(pos)) {
            // The plan is advanced only after a successful placement, so a failed setBlock leaves
            // the structure memory unchanged.
            entity.getStructureMemory().markBlockPlaced(pos);
        }

        String blockName = blockToPlace.getName().getString();
        LOGGER.info("{} placed {} at {}", entity.getName().getString(), blockName, pos);

        return CompletableFuture.completedFuture(
                ToolResult.success("Placed " + blockName + " at " + pos.toShortString())
        );
    }

    @Override
    public int getTimeoutSeconds() {
        // Each block sleeps miningTicks*50 ms. A vein of 20 blocks at 60 ticks each needs about 60
        // seconds plus pauses, so large trees or veins by hand can approach this limit.
        return 300; // Mining can take up to 5 minutes
    }

    @Override
    public int getPriority() {
        return 50; // Medium priority
    }
}
