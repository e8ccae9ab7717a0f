/*
 * Runs the tool calls chosen for a girlfriend entity one at a time. queueActions drops all but the
 * first "say" of a batch and appends the rest to a FIFO queue. tick checks the running tool's
 * future against elapsed game time, records its outcome or cancels it on timeout, and starts the
 * next queued action when the slot is free. Each action is looked up in ToolRegistry, its
 * parameters are checked, and it is executed. Outcomes become "tool → SUCCESS/FAILED/ERROR:
 * message" lines in a feedback list, which LLMRequestBuilder drains into the next prompt through
 * getAndClearRecentFeedback.
 */
package com.landemex.ai;

import com.google.gson.JsonObject;
import com.landemex.ai.model.ActionRequest;
import com.landemex.ai.tool.Tool;
import com.landemex.ai.tool.ToolRegistry;
import com.landemex.ai.tool.ToolResult;
import com.landemex.entity.GirlfriendEntity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionExecutor {
    private static final Logger LOGGER = LoggerFactory.getLogger(ActionExecutor.class);

    private final GirlfriendEntity entity;
    /**
     * offer appends to the tail and poll in startNextAction takes the oldest entry, so actions run
     * in the order they were queued.
     */
    private final Queue<ActionRequest> actionQueue = new LinkedList<>();
    /**
     * Non-null means an action holds the slot; isBusy and tick key off it. Every completion,
     * failure and cancel path resets it together with currentExecution.
     */
    private ActionRequest currentAction = null;
    private CompletableFuture<ToolResult> currentExecution = null;
    private long actionStartTime = 0;
    /**
     * The initial 600 ticks (30 s) is overwritten for each action by the tool's timeout seconds ×
     * 20.
     */
    private int actionTimeoutTicks = 600;
    /**
     * Outcome lines accumulate here until getAndClearRecentFeedback drains them.
     */
    private final List<String> recentActionFeedback = new ArrayList<>();

    public ActionExecutor(GirlfriendEntity entity) {
        this.entity = entity;
    }

    public void queueAction(ActionRequest action) {
        if (action == null) {
            LOGGER.warn("Attempted to queue null action");
            return;
        }

        actionQueue.offer(action);
        LOGGER.debug("Queued action: {} (queue size: {})", action.getTool(), actionQueue.size());
    }

    // Keeps only the first "say" action of a batch
    private List<ActionRequest> filterActions(List<ActionRequest> actions) {
        // Null or empty input is returned as is; otherwise a new list keeps the original order.
        // Example: [say A, attack, say B] becomes [say A, attack].
        if (actions == null || actions.isEmpty()) {
            return actions;
        }

        List<ActionRequest> filtered = new ArrayList<>();
        boolean sayActionAdded = false;

        for (ActionRequest action : actions) {
            if ("say".equals(action.getTool())) {
                if (!sayActionAdded) {
                    filtered.add(action);
                    sayActionAdded = true;
                    LOGGER.debug("Allowed 1 say action");
                } else {
                    LOGGER.debug("Filtered duplicate say action to prevent spam");
                }
            } else {
                filtered.add(action);
            }
        }

        return filtered;
    }

    public void queueActions(List<ActionRequest> actions) {
        if (actions == null || actions.isEmpty()) {
            return;
        }

        List<ActionRequest> filtered = filterActions(actions);

        for (ActionRequest action : filtered) {
            queueAction(action);
        }

        // A size difference can only come from dropped say actions, because the filter removes
        // nothing else.
        if (filtered.size() != actions.size()) {
            LOGGER.info("Queued {} actions (filtered from {} original to prevent spam)", filtered.size(), actions.size());
        } else {
            LOGGER.info("Queued {} actions", actions.size());
        }
    }

    public void tick() {
        long currentTime = entity.level().getGameTime();

        if (currentAction != null) {
            long elapsed = currentTime - actionStartTime;

            // The comparison is strict, so with 600 ticks the action is cancelled on the first
            // tick where 601 have elapsed.
            if (elapsed > actionTimeoutTicks) {
                LOGGER.warn("Action {} timed out after {} ticks", currentAction.getTool(), elapsed);
                cancelCurrentAction();
            } else if (currentExecution != null && currentExecution.isDone()) {
                try {
                    ToolResult result = currentExecution.getNow(null);
                    // A null result adds no feedback but still frees the slot.
                    if (result != null) {
                        String feedback;
                        if (result.isSuccess()) {
                            LOGGER.info("Action {} completed: {}", currentAction.getTool(), result.getMessage());
                            feedback = currentAction.getTool() + " → SUCCESS: " + result.getMessage();
                        } else {
                            LOGGER.warn("Action {} failed: {}", currentAction.getTool(), result.getMessage());
                            feedback = currentAction.getTool() + " → FAILED: " + result.getMessage();
                        }
                        recentActionFeedback.add(feedback);
                    }
                    currentAction = null;
                    currentExecution = null;
                } catch (Exception e) {
                    LOGGER.error("Error retrieving action result", e);
                    String feedback = currentAction.getTool() + " → ERROR: " + e.getMessage();
                    recentActionFeedback.add(feedback);
                    cancelCurrentAction();
                }
            }
        }

        // Runs after the checks above, so a slot freed this tick is refilled in the same tick. At
        // most one new action starts per tick.
        if (currentAction == null && !actionQueue.isEmpty()) {
            startNextAction();
        }
    }

    private void startNextAction() {
        ActionRequest action = actionQueue.poll();
        if (action == null) {
            return;
        }

        String toolName = action.getTool();
        // An unknown tool is dropped with only a log line: no feedback entry is added and the slot
        // stays free.
        Optional<Tool> toolOpt = ToolRegistry.getTool(toolName);

        if (toolOpt.isEmpty()) {
            LOGGER.error("Unknown tool: {}", toolName);
            return;
        }

        Tool tool = toolOpt.get();
        currentAction = action;
        actionStartTime = entity.level().getGameTime();
        // Example: a tool with a 15 s timeout gets 300 ticks.
        actionTimeoutTicks = tool.getTimeoutSeconds() * 20;

        LOGGER.info("Executing action: {} with parameters: {}", toolName, action.getParameters());

        // Validation runs after currentAction is set, so a rejected action is reported as FAILED
        // and the slot is cleared again.
        if (!validateActionParameters(toolName, action.getParameters())) {
            LOGGER.warn("Action {} skipped: invalid or missing required parameters", toolName);
            String feedback = toolName + " → FAILED: Missing required parameters";
            recentActionFeedback.add(feedback);
            currentAction = null;
            return;
        }

        try {
            currentExecution = tool.execute(entity, action.getParameters());

            // Tools that finish synchronously are reported and freed here, without waiting for
            // tick's next check.
            if (currentExecution.isDone()) {
                ToolResult result = currentExecution.getNow(null);
                if (result != null) {
                    String feedback;
                    if (result.isSuccess()) {
                        LOGGER.info("Action {} completed immediately: {}", toolName, result.getMessage());
                        feedback = toolName + " → SUCCESS: " + result.getMessage();
                    } else {
                        LOGGER.warn("Action {} failed immediately: {}", toolName, result.getMessage());
                        feedback = toolName + " → FAILED: " + result.getMessage();
                    }
                    recentActionFeedback.add(feedback);
                }
                currentAction = null;
                currentExecution = null;
            }
        } catch (Exception e) {
            LOGGER.error("Error executing action: {}", toolName, e);
            currentAction = null;
            currentExecution = null;
        }
    }

    private void cancelCurrentAction() {
        // CompletableFuture ignores the interrupt flag, so cancel(true) only marks the future
        // cancelled.
        if (currentExecution != null && !currentExecution.isDone()) {
            currentExecution.cancel(true);
        }
        currentAction = null;
        currentExecution = null;
    }

    public boolean isBusy() {
        return currentAction != null;
    }

    public boolean isQueueEmpty() {
        return actionQueue.isEmpty();
    }

    public int getQueueSize() {
        return actionQueue.size();
    }

    public void clearQueue() {
        // Cancels the running action first, then drops the queued ones. Pending feedback is left
        // in place.
        cancelCurrentAction();
        actionQueue.clear();
        LOGGER.info("Action queue cleared");
    }

    public ActionRequest getCurrentAction() {
        return currentAction;
    }

    public List<String> getAndClearRecentFeedback() {
        // Returns a copy and then clears the list, so each outcome reaches exactly one prompt.
        List<String> feedback = new ArrayList<>(recentActionFeedback);
        recentActionFeedback.clear();
        return feedback;
    }

    /**
     * Lists the names in queue order; the running action is not included.
     */
    public List<String> getQueuedActionNames() {
        List<String> actionNames = new ArrayList<>();
        for (ActionRequest action : actionQueue) {
            actionNames.add(action.getTool());
        }
        return actionNames;
    }

    private boolean validateActionParameters(String actionName, JsonObject parameters) {
        // Only say and attack are checked, and every other tool passes. say needs a primitive,
        // non-blank message; getAsString also accepts numbers, so {"message": 5} passes. attack
        // only needs the target_name key, whatever its type.
        if ("say".equals(actionName)) {
            if (parameters == null || !parameters.has("message") || !parameters.get("message").isJsonPrimitive()) {
                LOGGER.debug("Say action missing 'message' parameter");
                return false;
            }
            String message = parameters.get("message").getAsString();
            if (message == null || message.trim().isEmpty()) {
                LOGGER.debug("Say action has empty 'message' parameter");
                return false;
            }
        }

        if ("attack".equals(actionName)) {
            if (parameters == null || !parameters.has("target_name")) {
                LOGGER.debug("Attack action missing 'target_name' parameter");
                return false;
            }
        }

        return true;
    }
}
