package com.landemex.entity.ai.goal;

import com.landemex.entity.GirlfriendEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scanning behavior goal.
 *
 * Makes the entity periodically rotate side to side to scan its surroundings
 * when standing on land.
 *
 * Pauses when:
 * - Entity is not on the ground or is in water
 * - Owner is nearby
 * - Autonomous actions are queued
 */
public class ScanningBehaviorGoal extends Goal {
    private static final Logger LOGGER = LoggerFactory.getLogger(ScanningBehaviorGoal.class);

    private final GirlfriendEntity entity;

    // Configuration
    private static final int SCAN_INTERVAL_TICKS = 400; // Every 20 seconds
    private static final int SCAN_DURATION_TICKS = 40;  // 2 seconds to complete one scan sweep
    /**
     * At 4 degrees a tick over the 40-tick sweep, a turn is capped at 160 degrees, so targets
     * between 160 and 180 degrees away are never reached before finishScan.
     */
    private static final float SCAN_ROTATION_SPEED = 4.0f; // Degrees per tick
    private static final double OWNER_NEARBY_DISTANCE = 5.0; // Don't scan if owner this close

    // State
    private int ticksSinceLastScan = 0;
    private int scanProgressTicks = 0;
    private boolean isScanning = false;
    private float targetYaw = 0.0f;

    public ScanningBehaviorGoal(GirlfriendEntity entity) {
        this.entity = entity;
        // This goal doesn't use movement or looking - it just modifies the entity's rotation
        this.setFlags(EnumSet.noneOf(Flag.class));
    }

    @Override
    public boolean canUse() {
        // Only scan when standing on land
        if (!entity.onGround() || entity.isInWater()) {
            return false;
        }

        // Don't scan if executing autonomous actions
        if (entity.getActionExecutor() != null && !entity.getActionExecutor().isQueueEmpty()) {
            return false;
        }

        // Don't scan if owner is nearby (be attentive)
        if (entity.getOwner() != null) {
            double distToOwner = entity.distanceTo(entity.getOwner());
            if (distToOwner < OWNER_NEARBY_DISTANCE) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean canContinueToUse() {
        // Any failed condition stops the goal, and start() then resets ticksSinceLastScan, so each
        // interruption restarts the full 400-tick wait.
        return canUse();
    }

    @Override
    public void start() {
        ticksSinceLastScan = 0;
        scanProgressTicks = 0;
        isScanning = false;
        LOGGER.debug("Scanning behavior goal started");
    }

    @Override
    public void tick() {
        ticksSinceLastScan++;

        // Check if it's time to scan
        if (!isScanning && ticksSinceLastScan >= SCAN_INTERVAL_TICKS) {
            // The scan starts before the scanning block so its first rotation step runs on the
            // same tick.
            startNewScan();
        }

        // Continue scanning if active
        if (isScanning) {
            scanProgressTicks++;

            // Calculate current rotation
            float currentYaw = entity.getYRot();
            // targetYaw is kept in [0, 360) but getYRot may not be, hence the normalization. For
            // example, current 350 and target 80 gives -270, corrected to +90.
            float yawDiff = targetYaw - currentYaw;

            // Normalize angle difference to [-180, 180]
            while (yawDiff > 180.0f) yawDiff -= 360.0f;
            while (yawDiff < -180.0f) yawDiff += 360.0f;

            // Rotate towards target
            float rotationStep = Math.min(Math.abs(yawDiff), SCAN_ROTATION_SPEED);
            // A zero difference leaves the yaw untouched.
            if (yawDiff > 0) {
                entity.setYRot(currentYaw + rotationStep);
            } else if (yawDiff < 0) {
                entity.setYRot(currentYaw - rotationStep);
            }

            // Keep head aligned with body during scan
            entity.yHeadRot = entity.getYRot();

            // Check if scan is complete
            if (scanProgressTicks >= SCAN_DURATION_TICKS) {
                finishScan();
            }
        }
    }

    /**
     * Start a new scanning sweep.
     * Rotates up to 180 degrees side to side.
     */
    private void startNewScan() {
        isScanning = true;
        scanProgressTicks = 0;
        ticksSinceLastScan = 0;

        float currentYaw = entity.getYRot();

        // Random rotation up to 180 degrees (left or right)
        // bias towards 90-180 degree rotations for good coverage
        float randomRotation = 90.0f + entity.getRandom().nextFloat() * 90.0f; // 90 to 180 degrees
        if (entity.getRandom().nextBoolean()) {
            randomRotation = -randomRotation;
        }

        targetYaw = currentYaw + randomRotation;

        // Normalize target yaw
        while (targetYaw >= 360.0f) targetYaw -= 360.0f;
        while (targetYaw < 0.0f) targetYaw += 360.0f;

        LOGGER.debug("Starting scan: current yaw {}, target yaw {}", currentYaw, targetYaw);
    }

    /**
     * Finish the current scan.
     */
    private void finishScan() {
        isScanning = false;
        scanProgressTicks = 0;
        LOGGER.debug("Scan complete");
    }

    @Override
    public void stop() {
        isScanning = false;
        scanProgressTicks = 0;
        LOGGER.debug("Scanning behavior goal stopped");
    }
}
