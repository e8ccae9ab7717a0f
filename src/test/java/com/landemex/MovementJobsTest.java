/*
 * Tests move, follow, wait, flee_from and the range refusals, and supplies the run, place and
 * target helpers that the other job test classes import. run sends one action as owner chat and
 * ticks until its feedback has arrived and the executor is idle; place teleports her and stops
 * navigation so each action starts from a known spot; target reads where her current path leads,
 * which lets the tests check a movement without waiting for it to finish.
 */
package com.landemex;

import static com.landemex.WorldFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.landemex.ai.ActionExecutor;
import com.landemex.entity.GirlfriendEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Jobs 8 (move), 9 (follow), 14 (wait), 15 (flee_from) and the range refusals. */
class MovementJobsTest {

    /**
     * The owner chats one action (JSON written with ' for "); ticks until she ran it, draining her action feedback
     * after each tick (her own decisions would take it) and returns it.
     */
    static String run(GirlfriendEntity g, String tool, String parameters) {
        return run(g, tool, parameters, () -> { });
    }

    /**
     * eachTick runs on every tick before the feedback is drained, letting a caller change the
     * world while the action is in progress.
     */
    static String run(GirlfriendEntity g, String tool, String parameters, Runnable eachTick) {
        ActionExecutor executor = g.getActionExecutor();
        // Drains feedback left from earlier actions so the result holds only this action's lines.
        executor.getAndClearRecentFeedback();
        List<String> feedback = new ArrayList<>();
        // Every ' in the whole string, parameter values included, becomes ", so for example
        // "follow" with "'distance':3" is sent as [{"tool":"follow","parameters":{"distance":3}}].
        chat(("[{'tool':'" + tool + "','parameters':{" + parameters + "}}]").replace('\'', '"'));
        tickUntil(() -> {
            eachTick.run();
            feedback.addAll(executor.getAndClearRecentFeedback());
            // Stopping needs all three: some feedback seen, no action running and nothing queued.
            // After 400 ticks the wait gives up and whatever was collected, possibly nothing, is
            // returned.
            return !feedback.isEmpty() && !executor.isBusy() && executor.isQueueEmpty();
        }, 400);
        return String.join("\n", feedback);
    }

    static void place(GirlfriendEntity g, double x, double z) {
        g.moveTo(x, 64, z, 0, 0);
        // Stopping navigation clears any path from an earlier action, so target() afterwards
        // reflects only the next one.
        g.getNavigation().stop();
    }

    static BlockPos target(GirlfriendEntity g) {
        // Reads the destination block of her current path, which the movement actions set when
        // they start.
        return g.getNavigation().getPath().getTarget();
    }

    @Test
    void moveGoesToAbsoluteRelativeAndPlayerTargets() {
        GirlfriendEntity g = reset();

        String fb = run(g, "move", "'target_type':'absolute','x':-4,'y':64,'z':5");
        assertTrue(fb.contains("move → SUCCESS: Started moving to (-4, 64, 5)"), fb);
        assertEquals(new BlockPos(-4, 64, 5), target(g));

        place(g, 2.5, 2.5);
        // Relative offsets are added to her block position: (2, 64, 2) plus (3, 0, -1) gives (5,
        // 64, 1).
        fb = run(g, "move", "'target_type':'relative','x':3,'y':0,'z':-1");
        assertTrue(fb.contains("SUCCESS: Started moving to relative position"), fb);
        assertEquals(new BlockPos(5, 64, 1), target(g));

        place(g, 8.5, 8.5);
        fb = run(g, "move", "'target_type':'player'");
        assertTrue(fb.contains("SUCCESS: Started moving to player"), fb);
        assertEquals(PLAYER.blockPosition(), target(g));
    }

    @Test
    void moveAndBuildOutsideTheAllowedRangeAreRefused() {
        GirlfriendEntity g = reset();
        // With the limit at 20, the absolute target at x 25 and the relative one at z 19, which
        // lands on z 21, are both refused.
        g.setMaxDistanceFromOwner(20);
        place(g, 2.5, 2.5);

        String fb = run(g, "move", "'target_type':'absolute','x':25,'y':64,'z':0");
        assertTrue(fb.contains("move → FAILED: Target position is outside allowed range! You must stay within 20 blocks"), fb);
        fb = run(g, "move", "'target_type':'relative','x':0,'y':0,'z':19");
        assertTrue(fb.contains("move → FAILED: Target position is outside allowed range!"), fb);

        // A build starting at z -21 is refused as well, and no project name is recorded for it.
        fb = run(g, "build", "'structure_type':'floor','start_pos':{'x':0,'y':64,'z':-21},'width':2,'length':2");
        assertTrue(fb.contains("build → FAILED: Start position is outside allowed range! You must build within 20 blocks"), fb);
        assertNull(g.getStructureMemory().getProjectName());

        // A target one block below the floor she stands on is refused for lacking a path, not for
        // range.
        fb = run(g, "move", "'target_type':'absolute','x':0,'y':63,'z':0");
        assertTrue(fb.contains("move → FAILED: Cannot find path to target position"), fb);
    }

    @Test
    void followSetsFollowingAndWalksAfterTheOwner() {
        GirlfriendEntity g = reset();

        // Besides the feedback, follow sets her following flag and follow distance; the feedback
        // names the owner, Steve in the fixture.
        String fb = run(g, "follow", "'distance':3");
        assertTrue(fb.contains("follow → SUCCESS: Following Steve"), fb);
        assertTrue(g.isFollowing());
        assertEquals(3.0, g.getFollowDistance());

        // Moving the owner to x -9.5 puts him about twelve blocks from her, and she must close to
        // 3 blocks within 80 ticks.
        PLAYER.moveTo(-9.5, 64, 0.5, 0, 0);
        assertTrue(tickUntil(() -> g.distanceTo(PLAYER) <= 3.0, 80), "caught up");
    }

    @Test
    void waitOnlyReportsItsReason() {
        GirlfriendEntity g = reset();
        // wait does nothing else, so the whole feedback is exactly this one line.
        assertEquals("wait → SUCCESS: Waiting: watching the clouds", run(g, "wait", "'reason':'watching the clouds'"));
    }

    @Test
    void fleeFromRunsFifteenBlocksAwayFromTheNamedEntity() {
        GirlfriendEntity g = reset();
        // A second player, removed in finally by discarding him and dropping him from the player
        // list so later tests see only the owner.
        ServerPlayer alex = HOST.login("Alex");
        try {
            alex.moveTo(2.5, 64, -1.5, 0, 0);
            place(g, 2.5, 2.5);

            String fb = run(g, "flee_from", "'target_name':'Alex'");

            assertTrue(fb.contains("flee_from → SUCCESS: Running away from Alex"), fb);
            // 4 blocks from Alex, then 15 more straight away from him
            assertEquals(19, Math.sqrt(target(g).distSqr(alex.blockPosition())), 1.0);

            // An unknown name fails, with the name quoted back in the text.
            fb = run(g, "flee_from", "'target_name':'Herobrine'");
            assertTrue(fb.contains("FAILED: Could not find entity named 'Herobrine' nearby"), fb);
        } finally {
            alex.discard();
            HOST.server.getPlayerList().getPlayers().remove(alex);
        }
    }
}
