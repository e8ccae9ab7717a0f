package com.landemex.entity.ai.goal;

import com.landemex.ai.model.DecisionResult;
import com.landemex.entity.GirlfriendEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main Goal that triggers LLM-based decisions.
 * Uses EnumSet.noneOf() so it doesn't conflict with Minecraft AI.
 * Coordinates with other Goals via state management.
 */
public class LLMDecisionGoal extends Goal {
    private static final Logger LOGGER = LoggerFactory.getLogger(LLMDecisionGoal.class);

    private final GirlfriendEntity entity;
    private boolean isWaitingForDecision = false;

    public LLMDecisionGoal(GirlfriendEntity entity) {
        this.entity = entity;
        // EMPTY SET = doesn't control any physical actions, just thinks
        this.setFlags(EnumSet.noneOf(Flag.class));
    }

    @Override
    public boolean canUse() {
        if (entity.getAIDecisionManager() == null) {
            return false;
        }

        // Don't trigger if already waiting for a decision
        if (isWaitingForDecision) {
            return false;
        }

        // Check if it's time for a new decision
        if (!entity.getAIDecisionManager().shouldMakeDecision()) {
            return false;
        }

        // Don't trigger if currently executing actions
        if (entity.getActionExecutor() != null && entity.getActionExecutor().isBusy()) {
            return false;
        }

        return true;
    }

    @Override
    public boolean canContinueToUse() {
        // Keep running only while waiting for LLM response
        return isWaitingForDecision;
    }

    @Override
    public void start() {
        LOGGER.debug("{} starting LLM decision cycle", entity.getName().getString());
        // Set before the request, so a future that completes at once still finds the flag set and
        // its callback clears it.
        this.isWaitingForDecision = true;

        // Trigger LLM decision (async)
        entity.getAIDecisionManager().makeDecision(null)
            .thenAccept(this::onDecisionComplete)
            .exceptionally(throwable -> {
                // Chained after thenAccept, so this also handles exceptions thrown in
                // onDecisionComplete; clearing the flag lets the goal end.
                LOGGER.error("Error during LLM decision", throwable);
                isWaitingForDecision = false;
                return null;
            });
    }

    @Override
    public void stop() {
        LOGGER.debug("{} LLM decision goal stopped", entity.getName().getString());
    }

    /**
     * Called when LLM decision completes.
     * Queues actions for ActionExecutor to handle.
     */
    private void onDecisionComplete(DecisionResult result) {
        // A null result must still clear the flag, otherwise canContinueToUse would keep the goal
        // running with nothing left to clear it.
        if (result == null) {
            LOGGER.warn("Received null decision result");
            isWaitingForDecision = false;
            return;
        }

        LOGGER.info("{} decision complete: {} actions, next in {}s",
            entity.getName().getString(), result.getActions().size(), result.getNextDelaySeconds());

        // Queue actions for execution
        if (entity.getActionExecutor() != null) {
            entity.getActionExecutor().queueActions(result.getActions());
        } else {
            LOGGER.warn("ActionExecutor is null, cannot queue actions");
        }

        // Cleared last; the goal then ends and canUse waits on shouldMakeDecision before the next
        // cycle.
        isWaitingForDecision = false;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return false;
    }
}
