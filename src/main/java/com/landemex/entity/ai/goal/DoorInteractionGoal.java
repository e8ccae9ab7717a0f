package com.landemex.entity.ai.goal;

import com.landemex.entity.GirlfriendEntity;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Goal for opening and closing doors while pathfinding.
 */
public class DoorInteractionGoal extends Goal {
    private static final Logger LOGGER = LoggerFactory.getLogger(DoorInteractionGoal.class);

    private final GirlfriendEntity entity;
    private BlockPos currentDoorPos = null;
    private int ticksSincePassed = 0;
    private boolean hasPassedDoor = false;

    // Detection ranges
    private static final double DOOR_DETECTION_RANGE = 3.0; // Blocks to check for doors
    private static final double DOOR_OPEN_DISTANCE = 2.0; // How close before opening door
    private static final int DOOR_CLOSE_DELAY_TICKS = 40; // 2 seconds after passing

    // Home door tracking (home doors are identified by proximity to the owner)
    private static final double HOME_DOOR_RANGE = 50.0; // Consider doors within 50 blocks of owner as home doors

    private final Map<BlockPos, Integer> doorsToClose = new HashMap<>();

    public DoorInteractionGoal(GirlfriendEntity entity) {
        this.entity = entity;
        // With no flags this goal never competes with movement or look goals, so it runs alongside
        // whatever is walking the entity.
        this.setFlags(EnumSet.noneOf(Flag.class));
    }

    /**
     * Together with canContinueToUse, once started the goal never ends; each tick decides whether
     * anything needs doing.
     */
    @Override
    public boolean canUse() {
        // Always active to monitor doors
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return true;
    }

    @Override
    public void tick() {
        // Handle door closing timers for doors we've passed
        handleDoorClosing();

        // Check if we're navigating
        Path currentPath = entity.getNavigation().getPath();
        // Closing timers were already counted down above, so they keep running even when the
        // entity has no path.
        if (currentPath == null || currentPath.isDone()) {
            // The walk ended: close the door we were tracking behind us
            if (currentDoorPos != null) {
                // put overwrites, so a door that is already waiting gets its timer reset to the
                // full 40 ticks.
                doorsToClose.put(currentDoorPos, DOOR_CLOSE_DELAY_TICKS);
            }
            currentDoorPos = null;
            hasPassedDoor = false;
            return;
        }

        // Look for doors in our path
        BlockPos doorInPath = findDoorInPath(currentPath);
        if (doorInPath == null) {
            // The tracked door dropped out of detection range, so we've passed it
            if (currentDoorPos != null && !hasPassedDoor) {
                // Any tracked door that no longer shows up counts as passed, so the next check
                // always schedules it for closing.
                hasPassedDoor = true;
            }
            // No door in sight, mark current door for closing if we passed it
            if (currentDoorPos != null && hasPassedDoor) {
                doorsToClose.put(currentDoorPos, DOOR_CLOSE_DELAY_TICKS);
                LOGGER.debug("Scheduling door at {} for closing", currentDoorPos);
            }
            currentDoorPos = null;
            hasPassedDoor = false;
            return;
        }

        // Found a door in our path
        if (currentDoorPos == null || !currentDoorPos.equals(doorInPath)) {
            currentDoorPos = doorInPath;
            hasPassedDoor = false;
            ticksSincePassed = 0;
            LOGGER.debug("Detected door in path at {}", currentDoorPos);
        }

        // Check if this is a home door (close to owner's location)
        if (!isHomeDoor(currentDoorPos)) {
            LOGGER.debug("Door at {} is not a home door, ignoring", currentDoorPos);
            // Clearing the position means a non-home door is never scheduled for closing; it is
            // found and rejected again on the next tick.
            currentDoorPos = null;
            return;
        }

        // Get distance to door
        double distanceToDoor = entity.position().distanceTo(Vec3.atCenterOf(currentDoorPos));

        // Open door if close enough
        if (distanceToDoor <= DOOR_OPEN_DISTANCE) {
            if (openDoorIfClosed(currentDoorPos)) {
                LOGGER.info("{} opened door at {}", entity.getName().getString(), currentDoorPos);
            }
        }

        // Check if we've passed through the door
        if (distanceToDoor > DOOR_DETECTION_RANGE && !hasPassedDoor) {
            hasPassedDoor = true;
            LOGGER.debug("Passed door at {}", currentDoorPos);
        }
    }

    /**
     * Handle closing doors we've passed through.
     */
    private void handleDoorClosing() {
        // Each tick lowers every timer by one. A door scheduled at 40 is closed on the 40th
        // following tick, about 2 seconds at 20 ticks per second.
        doorsToClose.entrySet().removeIf(entry -> {
            BlockPos doorPos = entry.getKey();
            int ticksRemaining = entry.getValue() - 1;

            // The entry is dropped whether or not the close succeeds, so a door already shut or
            // removed is simply forgotten.
            if (ticksRemaining <= 0) {
                // Time to close the door
                if (closeDoorIfOpen(doorPos)) {
                    LOGGER.info("{} closed door at {}", entity.getName().getString(), doorPos);
                }
                return true; // Remove from map
            } else {
                entry.setValue(ticksRemaining);
                return false; // Keep in map
            }
        });
    }

    /**
     * Find a door in the current navigation path.
     */
    private BlockPos findDoorInPath(Path path) {
        Level level = entity.level();
        Vec3 entityPos = entity.position();

        // Check the next few nodes in the path
        int currentNode = path.getNextNodeIndex();
        // At most five nodes from the next node on; the loop bound also stops at the path end, so
        // next index 8 of 10 nodes checks only 8 and 9.
        int nodesToCheck = Math.min(5, path.getNodeCount()); // Check next 5 nodes

        for (int i = currentNode; i < Math.min(currentNode + nodesToCheck, path.getNodeCount()); i++) {
            BlockPos nodePos = path.getNode(i).asBlockPos();

            // Check blocks around this node position
            for (int dx = -1; dx <= 1; dx++) {
                // A 3x3x3 cube around each node, up to 135 block reads per tick.
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        BlockPos checkPos = nodePos.offset(dx, dy, dz);
                        BlockState state = level.getBlockState(checkPos);

                        // Either half of a door matches, so the returned position may be the upper
                        // or the lower block.
                        if (state.getBlock() instanceof DoorBlock) {
                            // Found a door, check if it's within range
                            double distance = entityPos.distanceTo(Vec3.atCenterOf(checkPos));
                            // Doors beyond 3 blocks are skipped, but a later node can still yield
                            // a closer door.
                            if (distance <= DOOR_DETECTION_RANGE) {
                                return checkPos;
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Check if a door is a "home door" near the owner.
     */
    private boolean isHomeDoor(BlockPos doorPos) {
        Player owner = entity.getOwner();
        if (owner == null) {
            return true; // If no owner, assume all doors are fine
        }

        // Check distance from door to owner
        double distanceToOwner = Math.sqrt(owner.blockPosition().distSqr(doorPos));

        // If door is within HOME_DOOR_RANGE of the owner, consider it a home door
        return distanceToOwner <= HOME_DOOR_RANGE;
    }

    /**
     * Open a door if it's currently closed.
     * @return true if door was opened
     */
    private boolean openDoorIfClosed(BlockPos pos) {
        Level level = entity.level();
        BlockState state = level.getBlockState(pos);

        // The instanceof check guarantees the OPEN property exists, which getValue requires.
        if (!(state.getBlock() instanceof DoorBlock)) {
            return false;
        }

        boolean isOpen = state.getValue(BlockStateProperties.OPEN);
        if (!isOpen) {
            // Flag 3 notifies neighbours and sends the change to clients; only this block's state
            // is written.
            level.setBlock(pos, state.setValue(BlockStateProperties.OPEN, true), 3);

            // Play door open sound
            level.levelEvent(null, 1006, pos, 0); // Door open sound event

            return true;
        }

        return false;
    }

    /**
     * Close a door if it's currently open.
     * @return true if door was closed
     */
    private boolean closeDoorIfOpen(BlockPos pos) {
        Level level = entity.level();
        BlockState state = level.getBlockState(pos);

        if (!(state.getBlock() instanceof DoorBlock)) {
            return false;
        }

        boolean isOpen = state.getValue(BlockStateProperties.OPEN);
        if (isOpen) {
            level.setBlock(pos, state.setValue(BlockStateProperties.OPEN, false), 3);

            // Play door close sound
            level.levelEvent(null, 1012, pos, 0); // Door close sound event

            return true;
        }

        return false;
    }
}
