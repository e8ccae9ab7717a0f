/*
 * Tests the rules of the say and attack actions and the refusal texts of actions sent without
 * their required parameters, using the run and place helpers from MovementJobsTest. Say feedback
 * is checked alongside what the owner actually receives in chat, so a refused message must also
 * leave the chat silent. Attack uses a second logged-in player, Alex, whose distance and line of
 * sight decide the outcome and whose health shows whether he was hit.
 */
package com.landemex;

import static com.landemex.MovementJobsTest.place;
import static com.landemex.MovementJobsTest.run;
import static com.landemex.WorldFixture.*;
import static net.minecraft.world.level.block.Blocks.*;
import static org.junit.jupiter.api.Assertions.*;

import com.landemex.entity.GirlfriendEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Jobs 11 (say rules) and 16 (attack), and the refusal of actions missing their parameters. */
class SayAttackJobsTest {

    @Test
    void sayKeepsTwoSecondsBetweenMessagesAndRefusesRepeats() {
        GirlfriendEntity g = reset();
        String first = "The sunset over the hills is lovely";

        String fb = run(g, "say", "'message':'" + first + "'");
        assertTrue(fb.contains("say → SUCCESS: Said: " + first), fb);
        // Gives the chat line up to 20 ticks to reach the owner after the feedback.
        assertTrue(tickUntil(() -> playerHeard(first), 20));

        fb = run(g, "say", "'message':'Want to go fishing at the river'");
        // Straight after the first message the two second gap refuses this one; the pattern
        // accepts any single digit of seconds.
        assertTrue(fb.matches("say → FAILED: Wait \\d seconds before speaking again"), fb);

        // 42 ticks, just over two seconds at 20 ticks a second, clear the gap, so the next two
        // refusals come from the repeat checks rather than timing.
        tick(42);
        fb = run(g, "say", "'message':'" + first + "'");
        assertEquals("say → FAILED: Already said that exact message recently", fb);
        // A reworded message sharing most of its words with the first is refused as similar.
        fb = run(g, "say", "'message':'Lovely sunset over those hills'");
        assertEquals("say → FAILED: Already said something similar recently", fb);

        // The message refused earlier for timing goes through now, showing a refused message is
        // not remembered as said.
        fb = run(g, "say", "'message':'Want to go fishing at the river'");
        assertTrue(fb.contains("say → SUCCESS"), fb);
        assertTrue(tickUntil(() -> playerHeard("Want to go fishing at the river"), 20));
        // Only two lines from her reached chat, so none of the three refused messages was spoken.
        assertEquals(2, PLAYER.getReceivedMessages().stream().filter(m -> m.startsWith("<Girlfriend>")).count(),
                "only the two allowed messages were said");
    }

    @Test
    void attackHitsANamedEntityInSightWithinThreeBlocksElseWalksToIt() {
        GirlfriendEntity g = reset();
        ServerPlayer alex = HOST.login("Alex");
        try {
            // Two blocks away Alex is within reach, and one 2.0 hit takes him from 20 to 18
            // health.
            alex.moveTo(2.5, 64, 4.5, 0, 0);
            place(g, 2.5, 2.5);
            String fb = run(g, "attack", "'target_name':'Alex'");
            assertTrue(fb.contains("attack → SUCCESS: Hit Alex for 2.0 damage!"), fb);
            assertEquals(18.0f, alex.getHealth());

            // Eight blocks away she only sets a path to his block, and his health stays at 18.
            alex.moveTo(2.5, 64, 10.5, 0, 0);
            place(g, 2.5, 2.5);
            fb = run(g, "attack", "'target_name':'Alex'");
            assertTrue(fb.contains("attack → SUCCESS: Moving towards Alex to attack"), fb);
            assertEquals(alex.blockPosition(), g.getNavigation().getPath().getTarget());
            assertEquals(18.0f, alex.getHealth());

            // Two stone blocks stacked between them at z 7 hide him, so the attack fails as if no
            // Alex were near.
            level().setBlockAndUpdate(new BlockPos(2, 64, 7), STONE.defaultBlockState());
            level().setBlockAndUpdate(new BlockPos(2, 65, 7), STONE.defaultBlockState());
            place(g, 2.5, 2.5);
            fb = run(g, "attack", "'target_name':'Alex'");
            assertTrue(fb.contains("attack → FAILED: Cannot see any 'Alex' nearby"), fb);
        } finally {
            alex.discard();
            HOST.server.getPlayerList().getPlayers().remove(alex);
        }
    }

    @Test
    void actionsMissingTheirParametersAreRefused() {
        GirlfriendEntity g = reset();
        // Each row is tool, parameters, expected text; the whole feedback must equal "tool →
        // FAILED: text", and blank or null messages count as missing.
        String[][] cases = {
            {"say", "", "Missing required parameters"},
            {"say", "'message':'   '", "Missing required parameters"},
            {"say", "'message':null", "Missing required parameters"},
            {"attack", "", "Missing required parameters"},
            {"move", "", "Missing required parameter: target_type"},
            {"move", "'target_type':'absolute','x':1,'y':64", "Missing coordinates for absolute movement"},
            {"interact", "'action':'mine'", "Missing required parameters: action, target_pos"},
            {"interact", "'action':'mine','target_pos':{'x':1,'y':64}", "Invalid target_pos: missing x, y, or z"},
            {"flee_from", "", "Missing required parameter: target_name"},
            {"build", "'start_pos':{'x':1,'y':64,'z':1}", "Missing required parameter: structure_type"},
            {"build", "'structure_type':'wall','start_pos':{'x':1,'y':64,'z':1},'length':3",
                "wall requires 'length' and 'height' parameters"},
        };
        for (String[] c : cases) {
            assertEquals(c[0] + " → FAILED: " + c[2], run(g, c[0], c[1]));
        }
        // None of the refused actions made her say anything in chat.
        assertTrue(PLAYER.getReceivedMessages().stream().noneMatch(m -> m.startsWith("<Girlfriend>")));
    }
}
