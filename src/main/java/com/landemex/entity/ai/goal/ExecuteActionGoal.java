package com.landemex.entity.ai.goal;

import com.landemex.entity.GirlfriendEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Goal for executing actions from the ActionExecutor.
 * Claims movement, look and jump control while the ActionExecutor has work.
 */
public class ExecuteActionGoal extends Goal {
    private static final Logger LOGGER = LoggerFactory.getLogger(ExecuteActionGoal.class);

    private final GirlfriendEntity entity;

    public ExecuteActionGoal(GirlfriendEntity entity) {
        this.entity = entity;
        // Set appropriate flags so Minecraft AI knows this Goal controls these aspects
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
    }

    @Override
    public boolean canUse() {
        if (entity.getActionExecutor() == null) {
            return false;
        }

        // This goal will be selected when the ActionExecutor is busy or has pending actions
        return entity.getActionExecutor().isBusy() ||
               !entity.getActionExecutor().isQueueEmpty();
    }

    @Override
    public boolean canContinueToUse() {
        if (entity.getActionExecutor() == null) {
            return false;
        }

        // Keep running while executing or has queued actions
        return entity.getActionExecutor().isBusy() ||
               !entity.getActionExecutor().isQueueEmpty();
    }

    @Override
    public void start() {
        LOGGER.debug("{} starting action execution", entity.getName().getString());
    }

    @Override
    public void tick() {
        // Nothing to do here; the goal only holds the control flags while active
    }

    @Override
    public void stop() {
        LOGGER.debug("{} action execution stopped", entity.getName().getString());
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }
}
