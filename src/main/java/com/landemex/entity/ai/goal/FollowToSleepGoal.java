package com.landemex.entity.ai.goal;

import com.landemex.entity.GirlfriendEntity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Goal for following the player to sleep in a bed.
 * Activates when the player goes to sleep and helps find available beds.
 */
public class FollowToSleepGoal extends Goal {
    private static final Logger LOGGER = LoggerFactory.getLogger(FollowToSleepGoal.class);

    private final GirlfriendEntity entity;

    // Sleep state
    private boolean ownerIsSleeping = false;
    private ServerPlayer owner = null;
    private BlockPos playerBedPos = null;
    private BlockPos targetBedPos = null;
    private int ticksSinceActivation = 0;
    private int bedSearchAttempts = 0;
    private boolean hasSaidGoodnight = false;
    private boolean isInBed = false;

    // Configuration
    private static final double BED_SEARCH_RANGE = 15.0; // Search range for beds
    private static final double BED_INTERACTION_RANGE = 3.0; // Range to interact with bed
    private static final int MAX_BED_SEARCH_ATTEMPTS = 3; // Max attempts to find available bed
    private static final int TICKS_BEFORE_RETRY = 100; // 5 seconds before retrying bed search

    // Dialogue
    private static final String[] GOODNIGHT_MESSAGES = {
        "Спокойной ночи! 💤",
        "Я лягу рядом с тобой ❤",
        "Сладких снов!",
        "Пора отдохнуть... 😴",
        "Ложусь спать рядом с тобой~",
        "Доброй ночи! 💕"
    };
    private static final Random RANDOM = new Random();

    public FollowToSleepGoal(GirlfriendEntity entity) {
        this.entity = entity;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
    }

    /**
     * Called when the owner goes to sleep.
     */
    public void onOwnerGoingToSleep(ServerPlayer owner, BlockPos bedPos) {
        // Resets all per-night state, including the attempt counter that onOwnerWokeUp leaves
        // alone.
        this.ownerIsSleeping = true;
        this.owner = owner;
        this.playerBedPos = bedPos;
        this.targetBedPos = null;
        this.ticksSinceActivation = 0;
        this.bedSearchAttempts = 0;
        this.hasSaidGoodnight = false;
        this.isInBed = false;

        LOGGER.info("{} owner is going to sleep at {}", entity.getName().getString(), bedPos);
    }

    /**
     * Called when the owner wakes up.
     */
    public void onOwnerWokeUp() {
        // bedSearchAttempts and ticksSinceActivation are not reset here; the next
        // onOwnerGoingToSleep does that.
        this.ownerIsSleeping = false;
        this.owner = null;
        this.playerBedPos = null;
        this.targetBedPos = null;
        this.hasSaidGoodnight = false;

        if (isInBed) {
            this.isInBed = false;
            LOGGER.info("{} owner woke up, stopping sleep", entity.getName().getString());
        }
    }

    /**
     * Requires !isInBed, so after reaching a bed the goal cannot restart until stop or
     * onOwnerWokeUp clears it.
     */
    @Override
    public boolean canUse() {
        // Only activate when owner is sleeping
        return ownerIsSleeping && !isInBed;
    }

    /**
     * Only the owner waking ends the goal from inside; it keeps running after reaching a bed and
     * after giving up.
     */
    @Override
    public boolean canContinueToUse() {
        // Continue while owner sleeping
        return ownerIsSleeping;
    }

    @Override
    public void start() {
        LOGGER.debug("{} starting sleep behavior", entity.getName().getString());
        // The timeout clock restarts with each start, but hasSaidGoodnight survives, so a restart
        // in the same night stays silent.
        this.ticksSinceActivation = 0;

        // Say goodnight message (only once)
        if (!hasSaidGoodnight) {
            sayGoodnight();
            hasSaidGoodnight = true;
        }
    }

    @Override
    public void tick() {
        ticksSinceActivation++;

        // Gave up on beds: the owner was followed instead
        if (bedSearchAttempts >= MAX_BED_SEARCH_ATTEMPTS) {
            // After three failed attempts nothing more happens until the owner wakes. The move
            // toward the owner below is issued at most once, and only when the last attempt ended
            // by timeout, because the unavailable-bed branch returns early.
            return;
        }

        // If no target bed, search for one
        if (targetBedPos == null) {
            // A full scan every tick until a target is set; with no owner and no other bed,
            // nothing is set and the scan repeats.
            findNearbyBed();
            return;
        }

        // Check if target bed is still available
        if (!isBedAvailable(targetBedPos)) {
            // Fails only when the block is no longer a bed, for example after it was broken; each
            // failure costs one attempt.
            LOGGER.debug("Target bed at {} is no longer available", targetBedPos);
            targetBedPos = null;
            bedSearchAttempts++;
            return;
        }

        // Navigate to bed
        double distanceToBed = entity.position().distanceTo(Vec3.atCenterOf(targetBedPos));
        if (distanceToBed <= BED_INTERACTION_RANGE) {
            // Close enough, try to use the bed
            tryToUseBed();
        } else {
            // Navigate to bed
            navigateToBed();
        }

        // Timeout check
        if (ticksSinceActivation > TICKS_BEFORE_RETRY && !isInBed) {
            // Counts every tick since start or the last retry, including ticks spent searching, so
            // the 101st tick without a bed forces a retry.
            LOGGER.debug("Stuck trying to reach bed at {}, searching for another", targetBedPos);
            targetBedPos = null;
            bedSearchAttempts++;
            ticksSinceActivation = 0;
        }

        // Give up after too many attempts
        if (bedSearchAttempts >= MAX_BED_SEARCH_ATTEMPTS) {
            LOGGER.info("Failed to find available bed after {} attempts, giving up", bedSearchAttempts);
            // Follow the owner instead
            if (owner != null) {
                entity.getNavigation().moveTo(owner, 1.0);
            }
        }
    }

    @Override
    public void stop() {
        LOGGER.debug("{} stopping sleep behavior", entity.getName().getString());
        this.targetBedPos = null;
        // Clearing isInBed lets canUse start the goal again if the owner is still asleep.
        this.isInBed = false;
        entity.getNavigation().stop();
    }

    /**
     * Say goodnight to the player.
     */
    private void sayGoodnight() {
        String message = GOODNIGHT_MESSAGES[RANDOM.nextInt(GOODNIGHT_MESSAGES.length)];

        // Broadcast to every player on the server, not only the owner; nothing is sent from the
        // client side.
        if (entity.level() != null && !entity.level().isClientSide) {
            entity.level().getServer().getPlayerList().broadcastSystemMessage(
                Component.literal(
                    "<" + entity.getName().getString() + "> " + message
                ),
                false
            );
        }

        LOGGER.info("{} said: {}", entity.getName().getString(), message);
    }

    /**
     * Find nearby beds that are available.
     */
    private void findNearbyBed() {
        if (playerBedPos == null) {
            LOGGER.warn("Cannot search for beds - player bed position is null");
            return;
        }

        // Search for beds near the player's bed
        List<BlockPos> nearbyBeds = new ArrayList<>();
        // Offsets -15..15 on each axis: 31^3 = 29,791 positions checked around the player's bed.
        int range = (int) BED_SEARCH_RANGE;

        for (int x = -range; x <= range; x++) {
            for (int y = -range; y <= range; y++) {
                for (int z = -range; z <= range; z++) {
                    BlockPos pos = playerBedPos.offset(x, y, z);
                    // Both halves of every bed match and only the exact player bed block is
                    // excluded, so the other half of the player's bed can be chosen.
                    if (isBedAvailable(pos) && !pos.equals(playerBedPos)) {
                        nearbyBeds.add(pos);
                    }
                }
            }
        }

        if (nearbyBeds.isEmpty()) {
            LOGGER.debug("No available beds found nearby, moving close to owner instead");
            // Fallback: move close to owner
            if (owner != null) {
                // Use player's bed pos as target
                targetBedPos = playerBedPos;
            }
            return;
        }

        // Choose closest available bed
        BlockPos closestBed = nearbyBeds.stream()
            .min((a, b) -> Double.compare(
                entity.position().distanceToSqr(Vec3.atCenterOf(a)),
                entity.position().distanceToSqr(Vec3.atCenterOf(b))
            ))
            .orElse(null);

        if (closestBed != null) {
            this.targetBedPos = closestBed;
            LOGGER.info("{} found available bed at {}", entity.getName().getString(), targetBedPos);
        }
    }

    /**
     * Check if a bed block is at the given position.
     * Occupancy is not checked; any bed part counts as available.
     */
    private boolean isBedAvailable(BlockPos pos) {
        if (entity.level() == null) return false;

        BlockState state = entity.level().getBlockState(pos);
        if (!(state.getBlock() instanceof BedBlock)) {
            return false;
        }

        if (state.getValue(BedBlock.PART) == BedPart.HEAD) {
            // Find the bed foot position
            pos = pos.relative(state.getValue(BedBlock.FACING).getOpposite());
        }

        return true;
    }

    /**
     * Navigate to the target bed.
     */
    private void navigateToBed() {
        if (targetBedPos == null) return;

        entity.getNavigation().moveTo(
            targetBedPos.getX() + 0.5,
            targetBedPos.getY(),
            targetBedPos.getZ() + 0.5,
            1.0
        );

        entity.getLookControl().setLookAt(
            targetBedPos.getX() + 0.5,
            targetBedPos.getY() + 0.5,
            targetBedPos.getZ() + 0.5
        );
    }

    /**
     * Try to use the bed we've reached.
     */
    private void tryToUseBed() {
        if (targetBedPos == null || isInBed) return;

        BlockState bedState = entity.level().getBlockState(targetBedPos);

        if (!(bedState.getBlock() instanceof BedBlock)) {
            return;
        }

        // Instead of actually sleeping in the bed, just move onto it and stay near it

        entity.getNavigation().moveTo(
            targetBedPos.getX() + 0.5,
            targetBedPos.getY(),
            targetBedPos.getZ() + 0.5,
            0.5 // Move slowly to the bed
        );

        // Swing the arm
        entity.swing(InteractionHand.MAIN_HAND);

        // Set right after the move is issued, without waiting for arrival; from now on the timeout
        // no longer fires and tryToUseBed returns at once.
        this.isInBed = true;
        LOGGER.info("{} is now resting at bed {}", entity.getName().getString(), targetBedPos);
    }
}
