/*
 * Walks the entity toward its owner while following is switched on, the owner is alive, and the
 * owner is farther away than the entity's follow distance. Each tick it re-aims the path at the
 * owner at the entity's follow speed and turns its head toward them; once within range the goal
 * ends and navigation stops.
 */
package com.landemex.entity.ai.goal;

import com.landemex.entity.GirlfriendEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Goal for when the girlfriend is following the player.
 */
public class FollowPlayerGoal extends Goal {
    private static final Logger LOGGER = LoggerFactory.getLogger(FollowPlayerGoal.class);

    private final GirlfriendEntity entity;
    private final double followSpeed = 1.0;
    private final double minDistance = 3.0;
    private final double maxDistance = 10.0;

    public FollowPlayerGoal(GirlfriendEntity entity) {
        this.entity = entity;
        // Claims only movement, so goals holding look or jump are not blocked by this one.
        this.setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (!entity.isFollowing()) {
            return false;
        }

        Player owner = entity.getOwner();
        if (owner == null || !owner.isAlive()) {
            return false;
        }

        double distance = entity.distanceTo(owner);
        // Strict comparison: with a follow distance of 5, an owner exactly 5 blocks away does not
        // start the goal.
        return distance > entity.getFollowDistance();
    }

    @Override
    public boolean canContinueToUse() {
        if (!entity.isFollowing()) {
            return false;
        }

        Player owner = entity.getOwner();
        if (owner == null || !owner.isAlive()) {
            return false;
        }

        double distance = entity.distanceTo(owner);
        // Same test as canUse, so the goal ends once the owner is within follow distance.
        return distance > entity.getFollowDistance();
    }

    @Override
    public void start() {
        LOGGER.debug("{} started following owner", entity.getName().getString());
    }

    @Override
    public void stop() {
        // Without this, the last path would keep the entity walking to the owner's old spot.
        entity.getNavigation().stop();
        LOGGER.debug("{} stopped following (close enough)", entity.getName().getString());
    }

    @Override
    public void tick() {
        Player owner = entity.getOwner();
        if (owner == null) return;

        // Navigate to follow the owner
        entity.getNavigation().moveTo(owner, entity.getFollowSpeed());

        // Look at the owner
        entity.getLookControl().setLookAt(owner, 10.0f, entity.getMaxHeadXRot());
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // Re-targeting every tick keeps the path on a moving owner.
        return true;
    }
}
